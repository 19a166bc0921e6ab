package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * A style shading a bar from a lighter tone at its end away from the axis to a darker one at
 * the axis; a stacked bar is shaded over its whole stack when that is known.
 */
public class BarTopDownShadeStyle extends TopDownShadeChart {

    private static final long serialVersionUID = 1L;

    protected Rectangle2D shape;
    protected boolean isHorizontal;
    protected boolean axisReversed;

    public BarTopDownShadeStyle(Color color, Rectangle2D shape, boolean isHorizontal, boolean avoidOriginDraw, boolean axisReversed) {
        this.baseColor = color;
        this.shape = shape;
        this.isHorizontal = isHorizontal;
        this.avoidOriginDraw = avoidOriginDraw;
        this.axisReversed = axisReversed;
    }

    public void paintStyle(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        // The gradient spans the whole stack when it is known, so each piece of a stacked bar
        // shows its own part of one shade rather than a full shade of its own.
        Rectangle2D span = totalRect != null ? totalRect : shape;
        GradientPaint paint;
        if (isHorizontal) {
            // The start color goes at the bar's end away from the axis: its right side, or its
            // left when the axis is reversed.
            float end = (float) (axisReversed ? span.getX() : span.getMaxX());
            float start = (float) (axisReversed ? span.getMaxX() : span.getX());
            paint = new GradientPaint(end, 0, getStartColor(), start, 0, getEndColor());
        } else {
            // For an upright bar that end is the top, or the bottom when the axis is reversed.
            float end = (float) (axisReversed ? span.getMaxY() : span.getY());
            float start = (float) (axisReversed ? span.getY() : span.getMaxY());
            paint = new GradientPaint(0, end, getStartColor(), 0, start, getEndColor());
        }
        g2d.setPaint(paint);
        g2d.fill(shape);
        g2d.setPaint(getLineColor());
        g2d.draw(shape);
        // The caller's paint is restored so later drawing is not affected.
        g2d.setPaint(oldPaint);
    }
}
