package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;

/**
 * The data of a bubble chart taken from a table data: a series for each value of the series
 * column, its bubbles the x, y and size of its rows.
 */
public class BubbleTableDefinition extends ScatterTableDefinition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "BubbleTableDefinition";
    /**
     * The columns read for each row: the series name, then x, y and size.
     */
    private static final String[] KEYS = {"seriesName", "x", "y", "size"};

    protected String[] getColumnKeys() {
        return KEYS;
    }

    protected String getXMLTag() {
        return XML_TAG;
    }

    protected ChartData createData(Object[] names, Object[][][] values) {
        BubbleChartData data = new BubbleChartData();
        // Values 0, 1 and 2 are taken as the x, y and size of each series.
        data.initsData(names, values[0], values[1], values[2]);
        return data;
    }
}
