package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.GeneralContext;

/**
 * The look of a cell, kept by name in the server settings.
 */
public class Style implements Cloneable {

    public static final Style DEFAULT_STYLE = new Style();

    private FRFont frFont;

    protected Style() {
        this.frFont = GeneralContext.getDefaultValues().getFRFont();
    }

    public FRFont getFRFont() {
        return frFont;
    }

    /**
     * A copy of this style with another font; this style is left as it is.
     */
    public Style deriveFRFont(FRFont font) {
        Style style = copy();
        style.frFont = font;
        return style;
    }

    private Style copy() {
        try {
            return (Style) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof Style && ComparatorUtils.equals(frFont, ((Style) obj).frFont);
    }

    public int hashCode() {
        return frFont == null ? 0 : frFont.hashCode();
    }
}
