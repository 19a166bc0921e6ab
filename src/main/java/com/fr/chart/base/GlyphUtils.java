package com.fr.chart.base;

import com.fr.base.DoubleDimension2D;
import com.fr.general.FRFont;
import com.fr.stable.CoreConstants;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingConstants;

/**
 * Measures and draws the texts of the charts. Font sizes are in points, so a text takes more
 * pixels at a higher resolution: a 12 point font is 16 pixels high at 96 dpi.
 */
public class GlyphUtils {

    private static final double POINTS_PER_INCH = 72.0;

    private GlyphUtils() {
    }

    /**
     * The font of the attribute at the resolution.
     */
    private static Font fontAt(TextAttr attr, int resolution) {
        FRFont font = attr.getFRFont();
        // Points to pixels at the resolution: 9 points at 144 dpi gives 18 pixels.
        return font.deriveFont((float) (font.getSize2D() * resolution / POINTS_PER_INCH));
    }

    /**
     * The width and height the text takes when written unrotated with the attribute.
     */
    public static Dimension2D calculateTextDimensionWithNoRotation(String text, TextAttr attr, int resolution) {
        if (text == null || text.length() == 0) {
            return new DoubleDimension2D(0, 0);
        }
        Font font = fontAt(attr, resolution);
        Rectangle2D bounds = font.getStringBounds(text, CoreConstants.DEFAULT_FRC);
        LineMetrics metrics = font.getLineMetrics(text, CoreConstants.DEFAULT_FRC);
        // The height is ascent plus descent, without leading, so lines stacked by this height
        // touch.
        return new DoubleDimension2D(bounds.getWidth(), metrics.getAscent() + metrics.getDescent());
    }

    /**
     * The width and height of the box that the text takes when written turned by the attribute's
     * rotation: a text 40 wide and 10 high turned by 90 degrees takes 10 by 40.
     */
    public static Dimension2D calculateTextDimensionWithRotation(String text, TextAttr attr, int resolution) {
        Dimension2D dim = calculateTextDimensionWithNoRotation(text, attr, resolution);
        if (attr.getRotation() == 0) {
            return dim;
        }
        double angle = Math.toRadians(attr.getRotation());
        // Absolute values keep the box positive in every quadrant. At 30 degrees, 40 by 10 takes
        // about 39.7 by 28.7.
        double cos = Math.abs(Math.cos(angle));
        double sin = Math.abs(Math.sin(angle));
        return new DoubleDimension2D(dim.getWidth() * cos + dim.getHeight() * sin,
                dim.getWidth() * sin + dim.getHeight() * cos);
    }

    /**
     * Writes the text with the attribute's font and color in the bounds: aligned by the
     * attribute's alignment (centred by default), centred up and down, and turned by its rotation
     * about the centre of the bounds.
     */
    public static void drawStrings(Graphics g, String text, TextAttr attr, Rectangle2D bounds, int resolution) {
        if (text == null || text.length() == 0) {
            return;
        }
        // g must be a Graphics2D, or the cast throws.
        Graphics2D g2d = (Graphics2D) g;
        Font font = fontAt(attr, resolution);
        Dimension2D dim = calculateTextDimensionWithNoRotation(text, attr, resolution);
        LineMetrics metrics = font.getLineMetrics(text, CoreConstants.DEFAULT_FRC);

        double x;
        if (attr.getAlignText() == SwingConstants.LEFT) {
            x = bounds.getX();
        } else if (attr.getAlignText() == SwingConstants.RIGHT) {
            x = bounds.getMaxX() - dim.getWidth();
        } else {
            x = bounds.getCenterX() - dim.getWidth() / 2;
        }
        // Baseline: the top of a box of the text's height centred in the bounds, plus the ascent.
        double y = bounds.getCenterY() - dim.getHeight() / 2 + metrics.getAscent();

        Font oldFont = g2d.getFont();
        Paint oldPaint = g2d.getPaint();
        // The font, paint, transform and hint are restored after drawing, so the caller's graphics
        // is left as it was.
        AffineTransform oldTransform = g2d.getTransform();
        Object oldHint = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        if (attr.getRotation() != 0) {
            // Negated because Java 2D turns positive angles clockwise on screen, so a positive
            // rotation turns the text counter-clockwise.
            g2d.rotate(Math.toRadians(-attr.getRotation()), bounds.getCenterX(), bounds.getCenterY());
        }
        g2d.setFont(font);
        g2d.setPaint(attr.getFRFont().getForeground());
        g2d.drawString(text, (float) x, (float) y);
        g2d.setTransform(oldTransform);
        g2d.setPaint(oldPaint);
        g2d.setFont(oldFont);
        // A null hint can't be set back, so antialiasing then stays on.
        if (oldHint != null) {
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldHint);
        }
    }
}
