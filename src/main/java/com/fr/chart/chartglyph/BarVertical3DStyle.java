package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * A style painting an upright bar as a lit block: its front in the color, a lighter face on its
 * end away from the axis and a darker face on its right.
 */
public class BarVertical3DStyle extends Plane3DChart {

    private static final long serialVersionUID = 1L;
    private static final double FACE = 4;
    private static final float SHADE_RATIO = 0.3f;

    protected Rectangle2D shape;
    protected boolean axisReversed;

    public BarVertical3DStyle(Color color, Rectangle2D shape, boolean avoidOriginDraw, boolean axisReversed) {
        this.color = color;
        this.shape = shape;
        this.avoidOriginDraw = avoidOriginDraw;
        this.axisReversed = axisReversed;
    }

    public void paintStyle(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        // A face is at most 4 wide and at most half the bar's smaller side, so faces never overrun
        // the bar. For example, a 6 by 20 bar gets faces of 3.
        double face = Math.min(FACE, Math.min(shape.getWidth(), shape.getHeight()) / 2);
        g2d.setPaint(color);
        // The front leaves room on its right for the darker face.
        g2d.fill(new Rectangle2D.Double(shape.getX(), shape.getY(), shape.getWidth() - face, shape.getHeight()));
        g2d.setPaint(ChartUtils.getShadeEndColor(color, SHADE_RATIO));
        g2d.fill(new Rectangle2D.Double(shape.getMaxX() - face, shape.getY(), face, shape.getHeight()));
        g2d.setPaint(ChartUtils.getShadeStartColor(color, SHADE_RATIO));
        // The end face is on top, or on the bottom when the axis is reversed. It is drawn last, so
        // it covers the end of the right face.
        double endY = axisReversed ? shape.getMaxY() - face : shape.getY();
        g2d.fill(new Rectangle2D.Double(shape.getX(), endY, shape.getWidth(), face));
        g2d.setPaint(oldPaint);
    }
}
