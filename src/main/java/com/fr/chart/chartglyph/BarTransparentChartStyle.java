/*
 * Fills a bar rectangle in its color at half opacity and then outlines it in the same color at
 * full opacity, putting back the caller's paint and composite afterwards.
 */
package com.fr.chart.chartglyph;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * A style filling a bar with its color seen through, half transparent, and outlining it in the
 * full color.
 */
public class BarTransparentChartStyle extends ChartStyle {

    private static final long serialVersionUID = 1L;
    private static final float FILL_ALPHA = 0.5f;

    protected Color color;
    protected Rectangle2D shape;
    protected boolean isHorizontal;
    protected boolean axisReversed;

    public BarTransparentChartStyle(Color color, Rectangle2D shape, boolean isHorizontal, boolean avoidOriginDraw, boolean axisReversed) {
        this.color = color;
        this.shape = shape;
        this.isHorizontal = isHorizontal;
        this.avoidOriginDraw = avoidOriginDraw;
        this.axisReversed = axisReversed;
    }

    public void paintStyle(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        g2d.setPaint(color);
        // SRC_OVER with alpha 0.5 blends the fill evenly with whatever is already under the bar.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, FILL_ALPHA));
        g2d.fill(shape);
        // The composite is put back before the outline is drawn, so the outline comes out opaque
        // in the color still set as the paint, using whatever stroke the graphics already holds.
        g2d.setComposite(oldComposite);
        g2d.draw(shape);
        g2d.setPaint(oldPaint);
    }
}
