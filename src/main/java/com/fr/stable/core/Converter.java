package com.fr.stable.core;

/**
 * Carries out one conversion, such as painting a page onto its graphics.
 */
public interface Converter {

    /**
     * Takes and returns nothing: what it works on is held by the implementation.
     */
    void convert();
}
