package com.fr.script;

import java.util.HashMap;

/**
 * The parameter values a calculation is run with, by name.
 */
public class CalculatorMap extends HashMap {

    /**
     * Private, so maps are made only through createEmptyMap.
     */
    private CalculatorMap() {
    }

    /**
     * A map holding no value yet.
     */
    public static CalculatorMap createEmptyMap() {
        return new CalculatorMap();
    }
}
