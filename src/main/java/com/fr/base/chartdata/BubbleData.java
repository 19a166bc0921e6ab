package com.fr.base.chartdata;

/**
 * The calculated data of a bubble chart.
 */
public interface BubbleData extends ChartData {

    /**
     * Takes the series names and, per series, the x values, y values and bubble sizes.
     */
    void initsData(Object[] seriesNames, Object[][] xValues, Object[][] yValues, Object[][] sizes);
}
