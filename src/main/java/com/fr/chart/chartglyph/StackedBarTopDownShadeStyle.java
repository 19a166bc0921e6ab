package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * The shaded style of a stacked bar: the shade runs over the whole stack.
 */
public class StackedBarTopDownShadeStyle extends BarTopDownShadeStyle {

    private static final long serialVersionUID = 1L;

    public StackedBarTopDownShadeStyle(Color color, Rectangle2D shape, boolean isHorizontal, boolean avoidOriginDraw, boolean axisReversed) {
        // All the shading comes from BarTopDownShadeStyle; this class differs only in type.
        super(color, shape, isHorizontal, avoidOriginDraw, axisReversed);
    }
}
