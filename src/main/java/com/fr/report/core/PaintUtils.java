package com.fr.report.core;

import com.fr.base.Style;
import com.fr.report.cell.FloatElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Painting helpers for the cells and floating elements of report pages.
 */
public class PaintUtils {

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
        int[] tops = Style.getLineTops(style, lines.size(), paintRect.height, resolution);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            int middle = (tops[i] + tops[i + 1]) / 2;
            if (middle >= clipRect.y && middle < clipRect.y + clipRect.height) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append((String) lines.get(i));
            }
        }
        return sb.toString();
    }

    /**
     * The HTML text drawn on an image the size of the rectangle, from the point (x, y).
     */
    public static BufferedImage createHTMLContentBufferedImage(String value, Rectangle paintRectangle, int x, int y) {
        return Html2ImageUtils.createHTMLContentBufferedImage(value, paintRectangle, x, y);
    }

    /**
     * Paints the floating element at paintRect, only the part clipRect (relative to paintRect):
     * its style's background, its value, then its borders.
     */
    public static void paintFloatElement(Graphics2D g2d, FloatElement floatElement, Rectangle paintRect,
                                         Rectangle clipRect, int resolution) {
        Style style = floatElement.getStyle();
        Style.paintBackground(g2d, style, paintRect, clipRect);
        Style.paintContent(g2d, floatElement.getValue(), resolution, style, paintRect, clipRect);
        Style.paintBorder(g2d, style, paintRect, clipRect);
    }
}
