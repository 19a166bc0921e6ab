package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * A style painting an upright bar as if lit from its left: lighter at its left side, the color in
 * the middle, darker at its right.
 */
public class BarHighLightStyle extends ChartStyle {

    private static final long serialVersionUID = 1L;
    private static final float SHADE_RATIO = 0.35f;

    protected Color color;
    protected Rectangle2D shape;
    protected boolean axisReversed;

    public BarHighLightStyle(Color color, Rectangle2D shape, boolean avoidOriginDraw, boolean axisReversed) {
        this.color = color;
        this.shape = shape;
        this.avoidOriginDraw = avoidOriginDraw;
        this.axisReversed = axisReversed;
    }

    /**
     * The light runs across the bar: from left to right.
     */
    protected Paint createPaint() {
        // The gradient runs along x only, so every height of the bar gets the same shade.
        return new GradientPaint((float) shape.getX(), 0, ChartUtils.getShadeStartColor(color, SHADE_RATIO),
                (float) shape.getMaxX(), 0, ChartUtils.getShadeEndColor(color, SHADE_RATIO));
    }

    public void paintStyle(Graphics g) {
        // The Graphics must be a Graphics2D, or the cast throws.
        Graphics2D g2d = (Graphics2D) g;
        // The paint is put back after the fill so later drawing on the shared Graphics keeps its
        // paint.
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(createPaint());
        g2d.fill(shape);
        g2d.setPaint(oldPaint);
    }
}
