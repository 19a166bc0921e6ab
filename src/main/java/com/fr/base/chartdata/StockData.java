package com.fr.base.chartdata;

/**
 * The calculated data of a stock chart.
 */
public interface StockData extends ChartData {

    /**
     * Takes the categories and, per category, the open, high, low and close prices and the volume.
     */
    void initsData(Object[] categories, Object[] open, Object[] high, Object[] low, Object[] close, Object[] volume);
}
