/*
 * Exposes a Java font's name, point size, bold and italic as a FontAdapter; equality and hash
 * follow the wrapped font, so equal fonts share one cached POI font.
 */
package com.fr.io.exporter;

import com.fr.general.ComparatorUtils;

import java.awt.Font;

/**
 * A Java font seen as a {@link FontAdapter}; two are equal when their fonts are.
 */
public class JavaFontAdapter implements FontAdapter {

    private Font font;

    public JavaFontAdapter(Font font) {
        this.font = font;
    }

    public String getName() {
        return font.getName();
    }

    /**
     * Keeps fractional sizes: 10.5 points becomes 210 twentieths in createSimpleFont.
     */
    public float getSize() {
        return font.getSize2D();
    }

    public boolean isBold() {
        return font.isBold();
    }

    public boolean isItalic() {
        return font.isItalic();
    }

    public boolean equals(Object obj) {
        return obj instanceof JavaFontAdapter && ComparatorUtils.equals(((JavaFontAdapter) obj).font, font);
    }

    /**
     * Matches equals: equal fonts give equal hashes.
     */
    public int hashCode() {
        return font == null ? 0 : font.hashCode();
    }
}
