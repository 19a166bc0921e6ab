package com.fr.chart.chartdata;

import com.fr.base.chartdata.ScatterData;

/**
 * The data of a scatter chart: for each series the x and y of its points.
 */
public class ScatterChartData extends ArrayChartData implements ScatterData {

    private Object[] seriesNames = new Object[0];
    private Object[][] xValues = new Object[0][];
    private Object[][] yValues = new Object[0][];

    /**
     * The arrays are kept as given. xValues[i] and yValues[i] hold the points of series i.
     */
    public void initsData(Object[] seriesNames, Object[][] xValues, Object[][] yValues) {
        this.seriesNames = seriesNames;
        this.xValues = xValues;
        this.yValues = yValues;
    }

    public int getSeriesCount() {
        return length(seriesNames);
    }

    public Object getSeriesName(int seriesIndex) {
        return valueAt(seriesNames, seriesIndex);
    }

    public Object[] getXValues(int seriesIndex) {
        return (Object[]) valueAt(xValues, seriesIndex);
    }

    public Object[] getYValues(int seriesIndex) {
        return (Object[]) valueAt(yValues, seriesIndex);
    }

    /**
     * The number of points of the series with the most.
     */
    public int getCategoryLabelCount() {
        // For example, series with 3 and 5 x values give 5, and no series gives 0. Only the x
        // arrays are counted, so extra y values do not raise the count.
        int count = 0;
        for (int i = 0; i < length(xValues); i++) {
            count = Math.max(count, length(xValues[i]));
        }
        return count;
    }
}
