package com.fr.base;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.GeneralContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * The look of a cell, kept by name in the server settings: font, background, borders (a line
 * style of {@link GraphHelper#getStroke(int)} and a colour per side), alignment (SwingConstants
 * values), text wrapping and padding. A style is not changed once made; the derive methods give
 * changed copies.
 */
public class Style implements Cloneable {

    /**
     * Text longer than the cell is wrapped onto more lines.
     */
    public static final int TEXTSTYLE_WRAPTEXT = 0;
    /**
     * Text is kept on its lines, cut at the cell's edge.
     */
    public static final int TEXTSTYLE_SINGLELINE = 1;

    /**
     * Made when the class loads, with the context's default font of that moment.
     */
    public static final Style DEFAULT_STYLE = new Style();

    // Any layout but tile, centre and stretch places an image by the alignments.
    private static final int IMAGE_LAYOUT_ALIGNED = 3;
    // How far a border may reach out of its cell: half the widest stroke, rounded up.
    private static final int BORDER_REACH = 2;
    // Measures text where no graphics is at hand.
    private static final Graphics2D METRICS_GRAPHICS =
            new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    private FRFont frFont;
    private Background background;
    private int horizontalAlignment = SwingConstants.LEFT;
    private int verticalAlignment = SwingConstants.CENTER;
    private int textStyle = TEXTSTYLE_WRAPTEXT;
    /**
     * Both paddings are 2 pixels unless derivePadding changes them.
     */
    private int paddingLeft = 2;
    private int paddingRight = 2;
    private int borderTop;
    private int borderLeft;
    private int borderBottom;
    private int borderRight;
    private Color borderTopColor = Color.BLACK;
    private Color borderLeftColor = Color.BLACK;
    private Color borderBottomColor = Color.BLACK;
    private Color borderRightColor = Color.BLACK;
    private Format format;
    private int rotation;
    private int imageLayout = IMAGE_LAYOUT_ALIGNED;
    private int spacingBefore;
    private int spacingAfter;
    private int lineSpacing;
    private int verticalText;

    protected Style() {
        // A null default font is allowed; fontAt looks the default up again when painting.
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
        // The copy shares the font, background and format objects with this style; only its own
        // field changes.
        style.frFont = font;
        return style;
    }

    public Background getBackground() {
        return background;
    }

    /**
     * A copy of this style with another background, null for none.
     */
    public Style deriveBackground(Background background) {
        Style style = copy();
        style.background = background;
        return style;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public Style deriveHorizontalAlignment(int horizontalAlignment) {
        Style style = copy();
        style.horizontalAlignment = horizontalAlignment;
        return style;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public Style deriveVerticalAlignment(int verticalAlignment) {
        Style style = copy();
        style.verticalAlignment = verticalAlignment;
        return style;
    }

    /**
     * {@link #TEXTSTYLE_WRAPTEXT} or {@link #TEXTSTYLE_SINGLELINE}.
     */
    public int getTextStyle() {
        return textStyle;
    }

    public Style deriveTextStyle(int textStyle) {
        Style style = copy();
        style.textStyle = textStyle;
        return style;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    /**
     * A copy with other left and right paddings, in pixels.
     */
    public Style derivePadding(int paddingLeft, int paddingRight) {
        Style style = copy();
        style.paddingLeft = paddingLeft;
        style.paddingRight = paddingRight;
        return style;
    }

    /**
     * The format values are shown with, null for their plain text.
     */
    public Format getFormat() {
        return format;
    }

    public Style deriveFormat(Format format) {
        Style style = copy();
        style.format = format;
        return style;
    }

    /**
     * The angle the text is turned by, in degrees counter-clockwise.
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * How an image value is laid out, numbered as {@link GraphHelper#paintImage} says.
     */
    public int getImageLayout() {
        return imageLayout;
    }

    /**
     * The space above the text, in pixels.
     */
    public int getSpacingBefore() {
        return spacingBefore;
    }

    /**
     * The space below the text, in pixels.
     */
    public int getSpacingAfter() {
        return spacingAfter;
    }

    /**
     * The space between the lines of the text, in pixels.
     */
    public int getLineSpacing() {
        return lineSpacing;
    }

    /**
     * 1 when the text runs top to bottom, 0 when it runs across.
     */
    public int getVerticalText() {
        return verticalText;
    }

    /**
     * The width in pixels of the left border line.
     */
    public int getBorderLeftWidth() {
        return GraphHelper.getLineStyleSize(borderLeft);
    }

    /**
     * The width in pixels of the top border line.
     */
    public int getBorderTopWidth() {
        return GraphHelper.getLineStyleSize(borderTop);
    }

    /**
     * The text of the value in the format; its plain text when there is no format or the
     * format does not take the value.
     */
    public static String valueToText(Object value, Format format) {
        if (format != null && value != null) {
            try {
                // Format.format throws IllegalArgumentException for a value it cannot format,
                // which falls through to plain text.
                return format.format(value);
            } catch (IllegalArgumentException e) {
                // not a value of the format's kind
            }
        }
        return Utils.objectToString(value);
    }

    public int getBorderTop() {
        return borderTop;
    }

    public int getBorderLeft() {
        return borderLeft;
    }

    public int getBorderBottom() {
        return borderBottom;
    }

    public int getBorderRight() {
        return borderRight;
    }

    public Color getBorderTopColor() {
        return borderTopColor;
    }

    public Color getBorderLeftColor() {
        return borderLeftColor;
    }

    public Color getBorderBottomColor() {
        return borderBottomColor;
    }

    public Color getBorderRightColor() {
        return borderRightColor;
    }

    /**
     * A copy with other borders: the line style and colour of each side, 0 for no line.
     */
    public Style deriveBorder(int top, Color topColor, int left, Color leftColor,
                              int bottom, Color bottomColor, int right, Color rightColor) {
        Style style = copy();
        style.borderTop = top;
        style.borderTopColor = topColor;
        style.borderLeft = left;
        style.borderLeftColor = leftColor;
        style.borderBottom = bottom;
        style.borderBottomColor = bottomColor;
        style.borderRight = right;
        style.borderRightColor = rightColor;
        return style;
    }

    /**
     * Paints the borders of the style around the cell at paintRect. Only the part clipRect
     * (relative to paintRect) shows; on the sides where clipRect reaches the cell's edge, the
     * lines, drawn on the edges, show whole.
     */
    public static void paintBorder(Graphics2D g2d, Style style, Rectangle paintRect, Rectangle clipRect) {
        if (style == null) {
            return;
        }
        int width = paintRect.width;
        int height = paintRect.height;
        // The clip is widened only on the sides where clipRect reaches the cell's edge. For a 100
        // by 20 cell clipped whole it runs from (-2, -2) to (102, 22), so a line centred on an
        // edge up to 4 pixels wide shows whole.
        int x0 = clipRect.x <= 0 ? -BORDER_REACH : clipRect.x;
        int y0 = clipRect.y <= 0 ? -BORDER_REACH : clipRect.y;
        // On a side cut inside the cell, the clip stays at the cut, so a neighbouring part paints
        // the rest of the line.
        int x1 = clipRect.x + clipRect.width >= width ? width + BORDER_REACH : clipRect.x + clipRect.width;
        int y1 = clipRect.y + clipRect.height >= height ? height + BORDER_REACH : clipRect.y + clipRect.height;
        // A copy of the graphics keeps the translation, clip, paint and stroke from reaching the
        // caller; it is disposed at the end.
        Graphics2D g = (Graphics2D) g2d.create();
        g.translate(paintRect.x, paintRect.y);
        g.clipRect(x0, y0, x1 - x0, y1 - y0);
        // Lines are drawn on the edges themselves, half of each stroke inside the cell and half
        // outside.
        drawLine(g, style.borderTop, style.borderTopColor, 0, 0, width, 0);
        drawLine(g, style.borderLeft, style.borderLeftColor, 0, 0, 0, height);
        drawLine(g, style.borderBottom, style.borderBottomColor, 0, height, width, height);
        drawLine(g, style.borderRight, style.borderRightColor, width, 0, width, height);
        g.dispose();
    }

    /**
     * Paints the borders around the cell of the width and height at the origin.
     */
    public static void paintBorder(Graphics2D g2d, Style style, int width, int height) {
        Rectangle cell = new Rectangle(0, 0, width, height);
        paintBorder(g2d, style, cell, cell);
    }

    private static void drawLine(Graphics2D g, int lineStyle, Color color, int x1, int y1, int x2, int y2) {
        // Line style 0 means no line on that side.
        if (lineStyle == 0) {
            return;
        }
        // A null colour paints black.
        g.setPaint(color == null ? Color.BLACK : color);
        g.setStroke(GraphHelper.getStroke(lineStyle));
        g.draw(new Line2D.Double(x1, y1, x2, y2));
    }

    /**
     * Fills the cell at paintRect with the style's background, only the part clipRect (relative
     * to paintRect); nothing without a background.
     */
    public static void paintBackground(Graphics2D g2d, Style style, Rectangle paintRect, Rectangle clipRect) {
        if (style == null || style.background == null) {
            return;
        }
        Graphics2D g = clipped(g2d, paintRect, clipRect);
        // The background fills the whole cell; the clip limits what shows.
        style.background.paint(g, new Rectangle2D.Double(0, 0, paintRect.width, paintRect.height));
        g.dispose();
    }

    /**
     * Fills the cell of the width and height at the origin with the style's background.
     */
    public static void paintBackground(Graphics2D g2d, Style style, int width, int height) {
        Rectangle cell = new Rectangle(0, 0, width, height);
        paintBackground(g2d, style, cell, cell);
    }

    /**
     * Paints the value in the cell of the width and height at the origin.
     */
    public static void paintContent(Graphics2D g2d, Object value, Style style, int width, int height,
                                    int resolution) {
        Rectangle cell = new Rectangle(0, 0, width, height);
        paintContent(g2d, value, resolution, style, cell, cell);
    }

    /**
     * Paints the value in the cell at paintRect, only the part clipRect (relative to paintRect):
     * a Painter paints itself, an image is placed by the alignments, anything else is painted as
     * its text, in the style's font at the resolution, wrapped as the text style says and placed
     * by the alignments within the paddings.
     */
    public static void paintContent(Graphics2D g2d, Object value, int resolution, Style style,
                                    Rectangle paintRect, Rectangle clipRect) {
        // A null value paints nothing, not even an empty text.
        if (value == null) {
            return;
        }
        if (style == null) {
            // A null style paints as the default style.
            style = DEFAULT_STYLE;
        }
        int width = paintRect.width;
        int height = paintRect.height;
        Graphics2D g = clipped(g2d, paintRect, clipRect);
        if (value instanceof Painter) {
            ((Painter) value).paint(g, width, height, resolution, style);
        } else if (value instanceof Image) {
            GraphHelper.paintImage(g, width, height, (Image) value, style.imageLayout,
                    style.horizontalAlignment, style.verticalAlignment, -1, -1);
        } else {
            paintText(g, valueToText(value, style.format), resolution, style, width, height);
        }
        g.dispose();
    }

    /**
     * Paints the text in a cell of the width and height from (0, 0), as the style places text.
     */
    public static void paintCellStyleString(Graphics2D g2d, int width, int height, String text, Style style,
                                            int resolution) {
        if (text == null) {
            return;
        }
        paintText(g2d, text, resolution, style == null ? DEFAULT_STYLE : style, width, height);
    }

    private static void paintText(Graphics2D g, String text, int resolution, Style style, int width, int height) {
        Font font = fontAt(style, resolution);
        FontMetrics fm = g.getFontMetrics(font);
        List lines = getLineTextList(text, style, width, resolution);
        // tops has one entry more than the lines; only the first lines.size() are used here.
        int[] tops = getLineTops(style, lines.size(), height, resolution);
        g.setFont(font);
        g.setPaint(style.frFont.getForeground() == null ? Color.BLACK : style.frFont.getForeground());
        // The width inside the paddings, the same width getLineTextList wraps to.
        int inner = width - style.paddingLeft - style.paddingRight;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            int lineWidth = fm.stringWidth(line);
            int x = style.paddingLeft;
            if (style.horizontalAlignment == SwingConstants.CENTER) {
                x += (inner - lineWidth) / 2;
            } else if (style.horizontalAlignment == SwingConstants.RIGHT) {
                x += inner - lineWidth;
            }
            // drawString takes the baseline, so the ascent is added to the line's top.
            g.drawString(line, x, tops[i] + fm.getAscent());
        }
    }

    /**
     * The lines the text is painted in, in a cell of the width at the resolution: its own lines,
     * each wrapped at the last space (or the last character) that fits within the paddings when
     * the style wraps text.
     */
    public static List getLineTextList(String text, Style style, int width, int resolution) {
        FontMetrics fm = METRICS_GRAPHICS.getFontMetrics(fontAt(style, resolution));
        int inner = width - style.paddingLeft - style.paddingRight;
        List lines = new ArrayList();
        // Windows line ends become single breaks; the limit -1 keeps trailing empty lines, so
        // "a\n" gives two lines. A lone \r is not a break.
        String[] paragraphs = text.replace("\r\n", "\n").split("\n", -1);
        for (int i = 0; i < paragraphs.length; i++) {
            String rest = paragraphs[i];
            // Single-line text keeps each of its own lines whole; the clip cuts what reaches past
            // the cell.
            if (style.textStyle != TEXTSTYLE_WRAPTEXT) {
                lines.add(rest);
                continue;
            }
            // The length check ends the loop on one character wider than the cell, which stays a
            // line of its own.
            while (fm.stringWidth(rest) > inner && rest.length() > 1) {
                // end counts the leading characters that fit, at least 1, so each pass takes at
                // least one character off.
                int end = 1;
                while (end < rest.length() && fm.stringWidth(rest.substring(0, end + 1)) <= inner) {
                    end++;
                }
                // The search includes index end, the first character that does not fit, so a space
                // right after the fitting part breaks there. If "hello wo" fits in "hello world",
                // the space at 5 gives "hello" and "world".
                int space = rest.lastIndexOf(' ', end);
                // A space at index 0 is not taken as a break, which would give an empty line; the
                // breaking space itself is dropped.
                if (space > 0) {
                    lines.add(rest.substring(0, space));
                    rest = rest.substring(space + 1);
                } else {
                    lines.add(rest.substring(0, end));
                    rest = rest.substring(end);
                }
            }
            lines.add(rest);
        }
        return lines;
    }

    /**
     * The top of each of count lines of the style's font at the resolution, placed in a cell of
     * the height by the vertical alignment, and last the bottom of the last line.
     */
    public static int[] getLineTops(Style style, int count, int height, int resolution) {
        // Lines are spaced by the font's height alone; lineSpacing and the before and after
        // spacing are not added.
        int lineHeight = METRICS_GRAPHICS.getFontMetrics(fontAt(style, resolution)).getHeight();
        int top = 0;
        if (style.verticalAlignment == SwingConstants.CENTER) {
            top = (height - count * lineHeight) / 2;
        } else if (style.verticalAlignment == SwingConstants.BOTTOM) {
            top = height - count * lineHeight;
        }
        int[] tops = new int[count + 1];
        for (int i = 0; i <= count; i++) {
            tops[i] = top + i * lineHeight;
        }
        return tops;
    }

    // The font's size is in points, 1/72 inch.
    private static Font fontAt(Style style, int resolution) {
        FRFont font = style.frFont == null ? GeneralContext.getDefaultValues().getFRFont() : style.frFont;
        // Points to pixels: a 9 point font at 96 dots per inch is 12 pixels; at 72 dots per inch
        // the size is unchanged.
        return font.deriveFont(font.getSize2D() * resolution / 72f);
    }

    private static Graphics2D clipped(Graphics2D g2d, Rectangle paintRect, Rectangle clipRect) {
        Graphics2D g = (Graphics2D) g2d.create();
        g.translate(paintRect.x, paintRect.y);
        // Clipping after the translation makes clipRect relative to paintRect.
        g.clipRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        return g;
    }

    private Style copy() {
        try {
            return (Style) super.clone();
        } catch (CloneNotSupportedException e) {
            // Style implements Cloneable, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Style)) {
            return false;
        }
        Style style = (Style) obj;
        return ComparatorUtils.equals(frFont, style.frFont) && ComparatorUtils.equals(background, style.background)
                && horizontalAlignment == style.horizontalAlignment && verticalAlignment == style.verticalAlignment
                && textStyle == style.textStyle && paddingLeft == style.paddingLeft
                && paddingRight == style.paddingRight && borderTop == style.borderTop
                && borderLeft == style.borderLeft && borderBottom == style.borderBottom
                && borderRight == style.borderRight && ComparatorUtils.equals(borderTopColor, style.borderTopColor)
                && ComparatorUtils.equals(borderLeftColor, style.borderLeftColor)
                && ComparatorUtils.equals(borderBottomColor, style.borderBottomColor)
                && ComparatorUtils.equals(borderRightColor, style.borderRightColor)
                && ComparatorUtils.equals(format, style.format) && rotation == style.rotation
                && imageLayout == style.imageLayout && spacingBefore == style.spacingBefore
                && spacingAfter == style.spacingAfter && lineSpacing == style.lineSpacing
                && verticalText == style.verticalText;
    }

    public int hashCode() {
        // Only the font is hashed; styles equal by equals have equal fonts and so equal hashes.
        return frFont == null ? 0 : frFont.hashCode();
    }
}
