package com.fr.report.cell.painter;

import com.fr.base.AbstractPainter;
import com.fr.base.Style;
import com.fr.general.FRFont;
import com.fr.general.GeneralContext;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A cell split by slanted lines from its top-left corner, each part showing one piece of the text:
 * the text's pieces are separated by "|", the first shown in the bottom-left part and the last in
 * the top-right one.
 */
public class BiasTextPainter extends AbstractPainter {

    public static final String XML_TAG = "BiasTextPainter";

    private String text = "";

    public BiasTextPainter() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void paint(Graphics g, int width, int height, int resolution, Style style) {
        Graphics2D g2d = (Graphics2D) g;
        // The -1 limit keeps trailing empty pieces, so "a|" gives two parts and one line. Null or
        // empty text gives one empty part and no lines.
        String[] parts = (text == null ? "" : text).split("\\|", -1);
        int count = parts.length;
        // Falls back to the default font when there is no style or the style has no font.
        FRFont frFont = style == null || style.getFRFont() == null ? GeneralContext.getDefaultValues().getFRFont() : style.getFRFont();
        Color color = frFont.getForeground() == null ? Color.BLACK : frFont.getForeground();
        g2d.setPaint(color);
        // The lines end on the bottom and right edges, evenly spaced along them.
        for (int i = 1; i < count; i++) {
            // Example: three parts in a 60 by 30 cell spread 90 along the edges. The lines end at
            // distances 30 and 60, which are (30, 30) and (60, 30), the bottom-right corner.
            double[] end = pointOnEdges((double) i / count, width, height);
            g2d.drawLine(0, 0, (int) end[0], (int) end[1]);
        }
        // The font size is in points, so at resolution 72 it is unchanged and at 144 it doubles.
        Font font = frFont.deriveFont(frFont.getSize2D() * resolution / 72f);
        g2d.setFont(font);
        FontMetrics fm = g2d.getFontMetrics(font);
        for (int i = 0; i < count; i++) {
            double[] middle = pointOnEdges((i + 0.5) / count, width, height);
            // The piece is centred at 0.6 of the way from the top-left corner to the middle of its
            // part's edge span, which pulls it inside its part.
            int x = (int) (middle[0] * 0.6) - fm.stringWidth(parts[i]) / 2;
            int y = (int) (middle[1] * 0.6) + (fm.getAscent() - fm.getDescent()) / 2;
            // The clamp keeps the piece from running past the right edge. When it is wider than
            // the cell, max is applied last, so it starts at 0.
            g2d.drawString(parts[i], Math.max(0, Math.min(x, width - fm.stringWidth(parts[i]))), y);
        }
    }

    /**
     * The point at the fraction of the way from the bottom-left corner along the bottom edge and up
     * the right edge to the top-right corner.
     */
    private static double[] pointOnEdges(double fraction, int width, int height) {
        double distance = fraction * (width + height);
        // Up to the width the point lies on the bottom edge; beyond that it climbs the right edge
        // from the bottom.
        if (distance <= width) {
            return new double[]{distance, height};
        }
        return new double[]{width, height - (distance - width)};
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            text = reader.getAttrAsString("text", "");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("text", text);
    }
}
