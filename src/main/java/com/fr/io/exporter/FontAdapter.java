package com.fr.io.exporter;

/**
 * The parts of a font that an exported font is made of.
 */
public interface FontAdapter {

    String getName();

    /**
     * The size in points.
     */
    float getSize();

    /**
     * Bold and italic are the only styles a simple font keeps.
     */
    boolean isBold();

    boolean isItalic();
}
