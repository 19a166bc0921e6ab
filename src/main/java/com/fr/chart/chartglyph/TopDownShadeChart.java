package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;

import java.awt.Color;

/**
 * A style shading its shape from a lighter to a darker tone of the base color.
 */
public abstract class TopDownShadeChart extends ChartStyle {

    private static final long serialVersionUID = 1L;
    /**
     * One ratio sets both the lighter and the darker tone.
     */
    private static final float SHADE_RATIO = 0.35f;

    protected Color baseColor;

    /**
     * The lighter tone of the base color.
     */
    protected Color getStartColor() {
        // baseColor must be set before this is asked for.
        return ChartUtils.getShadeStartColor(baseColor, SHADE_RATIO);
    }

    /**
     * The darker tone of the base color.
     */
    protected Color getEndColor() {
        return ChartUtils.getShadeEndColor(baseColor, SHADE_RATIO);
    }

    /**
     * The color the outline is drawn in: the darker tone.
     */
    protected Color getLineColor() {
        // The outline matches the dark end of the shade.
        return getEndColor();
    }
}
