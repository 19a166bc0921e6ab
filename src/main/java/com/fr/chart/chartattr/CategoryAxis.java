/*
 * Builds a category axis glyph. After the shared Axis setup it adds one label per category of
 * NormalChartData, in order, and sets the range from 0 to the category count.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.CategoryAxisGlyph;

/**
 * An axis of the categories of the data, one unit each, labelled with their names.
 */
public class CategoryAxis extends Axis {

    private static final long serialVersionUID = 1L;

    public AxisGlyph createAxisGlyph(ChartData data) {
        CategoryAxisGlyph ag = new CategoryAxisGlyph();
        initAxisGlyph(ag);
        int count = 0;
        if (data instanceof NormalChartData) {
            NormalChartData normal = (NormalChartData) data;
            count = normal.getCategoryLabelCount();
            for (int i = 0; i < count; i++) {
                ag.addCategoryLabel(normal.getCategoryPresentLabel(i));
            }
        }
        // The range gives one unit per category: 4 categories give 0 to 4. Data that is not
        // NormalChartData gets no labels and a range of 0 to 0.
        ag.initMinMaxValue(0, count);
        return ag;
    }

    public boolean equals(Object ob) {
        // Besides the Axis fields, equality also requires the same position.
        return ob instanceof CategoryAxis && ((CategoryAxis) ob).getPosition() == getPosition() && super.equals(ob);
    }
}
