/*
 * Lights a lying bar by swapping only the parent's gradient: the parent's paintStyle still fills
 * the bar and puts back the old paint.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * The lit style of a lying bar: lighter at its top, darker at its bottom.
 */
public class BarHorizontalHighLightStyle extends BarHighLightStyle {

    private static final long serialVersionUID = 1L;
    /**
     * Same shade strength as the parent's ratio, which is private and so out of reach here.
     */
    private static final float SHADE_RATIO = 0.35f;

    public BarHorizontalHighLightStyle(Color color, Rectangle2D shape, boolean avoidOriginDraw, boolean axisReversed) {
        super(color, shape, avoidOriginDraw, axisReversed);
    }

    protected Paint createPaint() {
        // Both x values are 0, so the shade changes only with y: light at the bar's top edge, dark
        // at its bottom, e.g. over 20 pixels for a bar from y 10 to 30.
        return new GradientPaint(0, (float) shape.getY(), ChartUtils.getShadeStartColor(color, SHADE_RATIO),
                0, (float) shape.getMaxY(), ChartUtils.getShadeEndColor(color, SHADE_RATIO));
    }
}
