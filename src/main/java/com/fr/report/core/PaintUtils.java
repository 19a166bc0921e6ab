package com.fr.report.core;

import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.PT;
import com.fr.stable.unit.UNIT;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Painting helpers for the cells and floating elements of report pages.
 */
public class PaintUtils {

    /**
     * A one-pixel image's graphics, used only to measure text when there is no graphics to paint
     * on.
     */
    private static final Graphics2D METRICS_GRAPHICS =
            new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    private PaintUtils() {
    }

    /**
     * The part of a cell's text that a page shows when a page break cuts the cell across: the
     * text is laid out in the whole cell (paintRect) as the style paints it, and the lines whose
     * middle lies within clipRect (relative to paintRect) are kept, one per line. Values other
     * than text are returned as they are.
     */
    public static Object clipBlockValue(Object value, Style style, Rectangle paintRect, Rectangle clipRect,
                                        int resolution) {
        if (!(value instanceof String)) {
            return value;
        }
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        List lines = Style.getLineTextList((String) value, style, paintRect.width, resolution);
        // tops[i] and tops[i + 1] are line i's top and bottom, so there is one more top than there
        // are lines.
        int[] tops = Style.getLineTops(style, lines.size(), paintRect.height, resolution);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            // Example: a line from 10 to 24 has its middle at 17. It is kept for a clip from 0 of
            // height 20; the next line, middle 31, falls to the following page. Each line lands on
            // only one of clips that tile the cell.
            int middle = (tops[i] + tops[i + 1]) / 2;
            if (middle >= clipRect.y && middle < clipRect.y + clipRect.height) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append((String) lines.get(i));
            }
        }
        // An empty string when no line's middle falls in the clip.
        return sb.toString();
    }

    /**
     * The HTML text drawn on an image the size of the rectangle, from the point (x, y).
     */
    public static BufferedImage createHTMLContentBufferedImage(String value, Rectangle paintRectangle, int x, int y) {
        return Html2ImageUtils.createHTMLContentBufferedImage(value, paintRectangle, x, y);
    }

    /**
     * Paints the HTML text as a cell of the size of paintRect shows it, only the part clipRect
     * (relative to paintRect).
     */
    public static void paintHTMLContent(Graphics2D g2d, String value, int resolution, Style style,
                                        Rectangle paintRect, Rectangle clipRect) {
        // Drawn at the full cell size and then clipped, so the part shown lines up with the whole
        // cell's layout.
        BufferedImage img = createHTMLContentBufferedImage(value, paintRect, 0, 0);
        // A copy, so the translate and clip stay off the caller's graphics.
        Graphics2D g = (Graphics2D) g2d.create();
        g.translate(paintRect.x, paintRect.y);
        g.clipRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        g.drawImage(img, 0, 0, null);
        g.dispose();
    }

    /**
     * The width the cell needs to show its value on one line: the widest line of its text in the
     * style's font, with the paddings; an image scaled to the height keeps its proportions.
     */
    public static UNIT getPreferredWidth(CellElement cell, UNIT height) {
        Object value = cell.getValue();
        Style style = cell.getStyle() == null ? Style.DEFAULT_STYLE : cell.getStyle();
        if (value instanceof Image) {
            Image image = (Image) value;
            int imageHeight = image.getHeight(null);
            // Image.getHeight returns -1 while the height is unknown. Such an image, or one of
            // height 0, has no proportions to scale by.
            if (imageHeight <= 0) {
                return UNIT.ZERO;
            }
            // Example: a height of 100 FU and an image 40 wide and 20 high give 200 FU.
            return FU.getInstance(height.toFU() * image.getWidth(null) / imageHeight);
        }
        if (value == null) {
            return UNIT.ZERO;
        }
        // Single-line style and unbounded width, so lines break only at line breaks in the text.
        // Measuring at points-per-inch keeps the widths in points for PT.valueOf.
        List lines = Style.getLineTextList(Style.valueToText(value, style.getFormat()), style.deriveTextStyle(Style.TEXTSTYLE_SINGLELINE),
                Integer.MAX_VALUE, UNIT.PT_PER_INCH);
        FontMetrics fm = METRICS_GRAPHICS.getFontMetrics(style.getFRFont());
        int width = 0;
        for (int i = 0; i < lines.size(); i++) {
            width = Math.max(width, fm.stringWidth((String) lines.get(i)));
        }
        // The paddings are added as points.
        return PT.valueOf(width + style.getPaddingLeft() + style.getPaddingRight());
    }

    /**
     * Paints the floating element at paintRect, only the part clipRect (relative to paintRect):
     * its style's background, its value, then its borders.
     */
    public static void paintFloatElement(Graphics2D g2d, FloatElement floatElement, Rectangle paintRect,
                                         Rectangle clipRect, int resolution) {
        // Background, then content, then borders, so the borders lie on top.
        Style style = floatElement.getStyle();
        Style.paintBackground(g2d, style, paintRect, clipRect);
        Style.paintContent(g2d, floatElement.getValue(), resolution, style, paintRect, clipRect);
        Style.paintBorder(g2d, style, paintRect, clipRect);
    }
}
