package com.fr.io.exporter.POIWrapper;

/**
 * Text of an Excel cell with fonts over ranges of it.
 *
 * @param <T> the POI rich text type wrapped
 */
public interface POIRichStringAction<T> {

    /**
     * The POI rich text itself, of the type the implementation wraps.
     */
    T getRichString();

    /**
     * The text without its fonts.
     */
    String getPureContent();

    /**
     * Applies the font to the characters from startIndex up to endIndex (exclusive).
     */
    void applyFont(int startIndex, int endIndex, POIFontAction font);
}
