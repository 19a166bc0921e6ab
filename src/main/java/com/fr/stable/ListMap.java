package com.fr.stable;

import java.util.LinkedHashMap;

/**
 * A map that keeps its entries in the order they were put.
 */
public class ListMap extends LinkedHashMap {
}
