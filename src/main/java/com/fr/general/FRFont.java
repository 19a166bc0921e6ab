package com.fr.general;

import java.awt.Font;

/**
 * A font whose size may be fractional.
 */
public class FRFont extends Font implements Cloneable {

    private FRFont(Font font) {
        super(font);
    }

    /**
     * Creates a font.
     *
     * @param name  the font name
     * @param style the style, e.g. <code>Font.BOLD</code>
     * @param size  the size in points
     * @return the font
     */
    public static FRFont getInstance(String name, int style, float size) {
        return new FRFont(new Font(name, style, 1).deriveFont(size));
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
