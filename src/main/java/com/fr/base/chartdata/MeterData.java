package com.fr.base.chartdata;

/**
 * The calculated data of a meter chart.
 */
public interface MeterData extends ChartData {

    /**
     * Takes the names of the meters and their values.
     */
    void initsData(Object[] names, Object[] values);
}
