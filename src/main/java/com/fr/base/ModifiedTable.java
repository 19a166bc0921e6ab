package com.fr.base;

/**
 * The record of the data sources (connections or table data) changed in an environment.
 */
public class ModifiedTable {
}
