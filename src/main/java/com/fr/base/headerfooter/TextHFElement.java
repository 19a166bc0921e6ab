package com.fr.base.headerfooter;

import com.fr.general.FRFont;
import com.fr.stable.unit.PT;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Dimension2D;

/**
 * A text of a header or footer, in its font.
 */
public class TextHFElement extends HFElement {

    private static final FRFont DEFAULT_FONT = FRFont.getInstance();
    /**
     * A fixed context, antialiased with fractional metrics, so sizes do not depend on any
     * Graphics.
     */
    private static final FontRenderContext FONT_RENDER_CONTEXT = new FontRenderContext(null, true, true);

    private String text = "";
    private FRFont font = DEFAULT_FONT;

    public TextHFElement() {
    }

    /**
     * @param font the font; null gives the default font
     */
    public TextHFElement(String text, FRFont font) {
        // Text must not be null, because getSize and painting call its length.
        this.text = text;
        this.font = font == null ? DEFAULT_FONT : font;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public FRFont getFont() {
        return font;
    }

    /**
     * The font scaled from points to pixels at the resolution.
     */
    public Font getPaintFont(int resolution) {
        // Only the size changes; the family and style stay the font's.
        return font.deriveFont((float) PT.pt2pix(font.getSize2D(), resolution));
    }

    /**
     * The width of the text and the height of a line of the font; an empty text is a line 0 wide.
     */
    public Dimension2D getSize(int resolution) {
        Font paintFont = getPaintFont(resolution);
        String paintText = getText();
        double width = paintText.length() == 0 ? 0 : paintFont.getStringBounds(paintText, FONT_RENDER_CONTEXT).getWidth();
        // Measured on "0", not on the text, so every line in a font has one height, even an empty
        // line.
        double height = paintFont.getLineMetrics("0", FONT_RENDER_CONTEXT).getHeight();
        return new Size(width, height);
    }

    public String toString() {
        return getText();
    }
}
