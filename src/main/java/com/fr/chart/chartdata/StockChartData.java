/*
 * Holds stock chart data as six arrays: the categories, and the open, high, low, close and volume
 * of each category. initsData sets all six at once and stores them as passed; the getters read
 * them by category index through the inherited valueAt. The category count comes from the
 * categories array alone, and the other arrays are read at the same indexes.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.StockData;

/**
 * The data of a stock chart: for each category its open, high, low and close, and its volume.
 */
public class StockChartData extends ArrayChartData implements StockData {

    private Object[] categories = new Object[0];
    private Object[] open = new Object[0];
    private Object[] high = new Object[0];
    private Object[] low = new Object[0];
    private Object[] close = new Object[0];
    private Object[] volume = new Object[0];

    public void initsData(Object[] categories, Object[] open, Object[] high, Object[] low, Object[] close, Object[] volume) {
        this.categories = categories;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
    }

    public Object getCategory(int index) {
        return valueAt(categories, index);
    }

    public Object getOpen(int index) {
        return valueAt(open, index);
    }

    public Object getHigh(int index) {
        return valueAt(high, index);
    }

    public Object getLow(int index) {
        return valueAt(low, index);
    }

    public Object getClose(int index) {
        return valueAt(close, index);
    }

    public Object getVolume(int index) {
        return valueAt(volume, index);
    }

    public int getCategoryLabelCount() {
        return length(categories);
    }
}
