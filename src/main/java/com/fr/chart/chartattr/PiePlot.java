/*
 * A pie plot with no axis and with border support. Its glyph is filled by the inherited install
 * step, and data points are created as pie points. The default data is one category with three
 * series of 30, 50 and 20, which add up to 100.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.general.Inter;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Pie;
import com.fr.chart.chartglyph.PiePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;

/**
 * A pie of the series of the data: each series a slice, as large as its share of the total.
 */
public class PiePlot extends Plot {

    private static final long serialVersionUID = 1L;

    public boolean isHaveAxis() {
        return false;
    }

    public boolean isSupportBorder() {
        return true;
    }

    protected DataPoint createDataPoint() {
        // Pie points replace the plain data points.
        return new DataPoint4Pie();
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        PiePlotGlyph glyph = new PiePlotGlyph();
        install4PlotGlyph(glyph, chartData);
        return glyph;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_Pie");
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof PiePlot;
    }

    public ChartData defaultChartData() {
        return new NormalChartData(new Object[]{"A"}, new Object[]{"Series1", "Series2", "Series3"},
                new Object[][]{{30}, {50}, {20}});
    }
}
