package com.fr.base.chart;

import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.stable.xml.XMLable;

/**
 * A chart as the base layer sees it: it makes its data and the glyph that draws it.
 */
public interface BaseChart extends XMLable {

    /**
     * The glyph that draws this chart with the data.
     */
    BaseChartGlyph createGlyph(ChartData chartData);

    /**
     * The sample data that the chart shows before it is given real data.
     */
    ChartData defaultChartData();

    /**
     * The data of a chart whose definition produced nothing.
     */
    ChartData createNullChartData();

    /**
     * The definition of the data this chart takes, with its top and range filtering.
     */
    TopDefinition getFilterDefinition();
}
