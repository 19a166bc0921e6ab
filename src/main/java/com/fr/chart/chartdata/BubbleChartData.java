package com.fr.chart.chartdata;

import com.fr.base.chartdata.BubbleData;

/**
 * The data of a bubble chart: for each series the x, y and size of its bubbles.
 */
public class BubbleChartData extends ScatterChartData implements BubbleData {

    /**
     * No sizes until the data is set.
     */
    private Object[][] sizes = new Object[0][];

    public void initsData(Object[] seriesNames, Object[][] xValues, Object[][] yValues, Object[][] sizes) {
        initsData(seriesNames, xValues, yValues);
        this.sizes = sizes;
    }

    public Object[] getSizes(int seriesIndex) {
        // A series with no sizes gives null.
        return (Object[]) valueAt(sizes, seriesIndex);
    }
}
