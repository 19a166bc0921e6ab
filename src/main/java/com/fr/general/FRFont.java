package com.fr.general;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;

/**
 * A font whose size may be fractional.
 */
public class FRFont extends Font implements Cloneable {

    private Color foreground = Color.BLACK;
    /**
     * 0 means no underline.
     */
    private int underline = 0;
    private boolean strikethrough;
    private boolean shadow;
    private boolean superscript;
    private boolean subscript;

    private FRFont(Font font) {
        // Copies the font's attributes, including its fractional size.
        super(font);
    }

    /**
     * The default font: plain sans serif of 12 points.
     */
    public static FRFont getInstance() {
        return getInstance(Font.SANS_SERIF, Font.PLAIN, 12);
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
        // The Font constructor takes only a whole size, so the font is made at 1 and derived; 10.5
        // stays 10.5 rather than 10.
        return new FRFont(new Font(name, style, 1).deriveFont(size));
    }

    /**
     * Creates a font with its colour, underline style (0: none) and effects.
     */
    public static FRFont getInstance(String name, int style, float size, Color foreground, int underline,
                                     boolean isStrikethrough, boolean isShadow, boolean isSuperscript, boolean isSubscript) {
        // The other attributes take the defaults above before being set.
        FRFont font = getInstance(name, style, size);
        font.foreground = foreground;
        font.underline = underline;
        font.strikethrough = isStrikethrough;
        font.shadow = isShadow;
        font.superscript = isSuperscript;
        font.subscript = isSubscript;
        return font;
    }

    /**
     * The same font under another name.
     */
    public FRFont applyName(String name) {
        // A new font with every effect carried over; this one is unchanged.
        return getInstance(name, getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    /**
     * The same font in another color.
     */
    public FRFont applyForeground(Color foreground) {
        return getInstance(getName(), getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public Color getForeground() {
        return foreground;
    }

    public int getUnderline() {
        return underline;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public boolean isShadow() {
        return shadow;
    }

    public boolean isSuperscript() {
        return superscript;
    }

    public boolean isSubscript() {
        return subscript;
    }

    public boolean equals(Object obj) {
        // Font.equals compares name, style and size; the effects are compared below.
        if (!(obj instanceof FRFont) || !super.equals(obj)) {
            return false;
        }
        FRFont font = (FRFont) obj;
        return ComparatorUtils.equals(foreground, font.foreground) && underline == font.underline
                && strikethrough == font.strikethrough && shadow == font.shadow
                && superscript == font.superscript && subscript == font.subscript;
    }

    /**
     * The font for the web client: name, style, size and color as "#rrggbb".
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        js.put("name", getName());
        js.put("style", getStyle());
        js.put("size", getSize2D());
        // The mask drops the alpha and %06x pads to six digits: red gives "#ff0000", RGB (0, 0, 5)
        // gives "#000005".
        js.put("foreground", String.format("#%06x", foreground.getRGB() & 0xFFFFFF));
        return js;
    }

    public int hashCode() {
        // Font's hash alone stays consistent with equals, since equal FRFonts are always equal
        // Fonts.
        return super.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow; the color is shared, and java.awt.Color cannot be changed.
        return super.clone();
    }
}
