package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrColor;

import java.awt.Color;

/**
 * The marker of a point on a line, filled in the color of its series.
 */
public class MarkerGlyph extends ShapeGlyph {

    private static final long serialVersionUID = 1L;

    /**
     * Takes the color and opacity that apply to the point's series.
     */
    public void dealCondition4Line(ConditionCollection conditionCollection, DataPoint dataPoint, Color[] defaultColors) {
        // Looked up for the point's series with the default colors.
        AttrColor attrColor = (AttrColor) conditionCollection.getDataSeriesCondition(AttrColor.class, dataPoint, defaultColors);
        // Without a color condition the marker keeps the background it had.
        if (attrColor != null && attrColor.getSeriesColor() != null) {
            setBackground(ColorBackground.getInstance(attrColor.getSeriesColor()));
        }
        AttrAlpha attrAlpha = (AttrAlpha) conditionCollection.getDataSeriesCondition(AttrAlpha.class, dataPoint, defaultColors);
        if (attrAlpha != null) {
            setAlpha(attrAlpha.getAlpha());
        }
    }
}
