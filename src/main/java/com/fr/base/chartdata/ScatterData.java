package com.fr.base.chartdata;

/**
 * The calculated data of a scatter chart.
 */
public interface ScatterData extends ChartData {

    /**
     * Takes the series names and, per series, the x and y values.
     */
    void initsData(Object[] seriesNames, Object[][] xValues, Object[][] yValues);
}
