/*
 * Picks a horizontal or vertical 3D bar style once, in the constructor, from isHorizontal, and
 * hands all painting to it.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/**
 * The lit block style of a stacked bar, upright or lying.
 */
public class StackedBar3DStyle extends ChartStyle {

    private static final long serialVersionUID = 1L;

    private ChartStyle style;

    public StackedBar3DStyle(Color color, Rectangle2D shape, boolean isHorizontal, boolean avoidOriginDraw, boolean axisReversed) {
        this.style = isHorizontal ? (ChartStyle) new BarHorizontal3DStyle(color, shape, avoidOriginDraw, axisReversed)
                : new BarVertical3DStyle(color, shape, avoidOriginDraw, axisReversed);
        // The wrapped style gets the same flag; it is also kept on this outer style.
        this.avoidOriginDraw = avoidOriginDraw;
    }

    public void paintStyle(Graphics g) {
        style.paintStyle(g);
    }
}
