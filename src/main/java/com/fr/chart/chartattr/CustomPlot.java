package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.AreaPlotGlyph;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.CategoryPlotGlyph;
import com.fr.chart.chartglyph.CustomAttr;
import com.fr.chart.chartglyph.CustomPlotGlyph;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DataSeries4Area;
import com.fr.chart.chartglyph.LinePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;

/**
 * A plot of series drawn each its own way, by the custom attributes whose condition it meets:
 * bars, stacked bars, lines or stacked areas, on one category axis and a value axis (or the
 * second one).
 */
public class CustomPlot extends LinePlot {

    private static final long serialVersionUID = 1L;

    public CustomPlot() {
        // Series that meet no condition are drawn with a default CustomAttr.
        getConditionCollection().setDefaultAttr(new CustomAttr());
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_Custom");
    }

    /**
     * Areas need series that can be drawn as areas.
     */
    protected DataSeries createDataSeries(int index) {
        // Every series is made as an area series, so any of them may be drawn by the area part.
        return new DataSeries4Area(index);
    }

    /**
     * The custom plot of the data, with a part for each way of drawing that holds the series and
     * measures them on its own value axis.
     */
    public PlotGlyph createPlotGlyph(ChartData chartData) {
        CustomPlotGlyph glyph = new CustomPlotGlyph();
        glyph.setxAxisGlyph(getxAxis().createAxisGlyph(chartData));
        glyph.setyAxisGlyph(getyAxis().createAxisGlyph(chartData));
        // part copies whatever series and conditions the glyph holds when it is called, so this
        // step runs first.
        install4PlotGlyph(glyph, chartData);
        glyph.setBar2DPlotGlyph((Bar2DPlotGlyph) part(new Bar2DPlotGlyph(), glyph, chartData));
        glyph.setBar2DPlotGlyphStack((Bar2DPlotGlyph) part(new Bar2DPlotGlyph(), glyph, chartData));
        glyph.setLinePlotGlyph((LinePlotGlyph) part(new LinePlotGlyph(), glyph, chartData));
        glyph.setAreaPlotGlyphStack((AreaPlotGlyph) part(new AreaPlotGlyph(), glyph, chartData));
        return glyph;
    }

    /**
     * Every part gets all the series and shares the glyph's condition collection. Each also gets a
     * new value axis glyph of its own from yAxis.
     */
    private CategoryPlotGlyph part(CategoryPlotGlyph part, CustomPlotGlyph glyph, ChartData chartData) {
        for (int i = 0; i < glyph.getSeriesSize(); i++) {
            part.addSeries(glyph.getSeries(i));
        }
        part.setConditionCollection(glyph.getConditionCollection());
        part.setyAxisGlyph(getyAxis().createAxisGlyph(chartData));
        return part;
    }

    /**
     * Any custom plot matches any other. LinePlot excludes CustomPlot, so a line plot and a custom
     * plot never match.
     */
    public boolean matchPlotType(Plot plot) {
        return plot instanceof CustomPlot;
    }
}
