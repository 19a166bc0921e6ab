package com.fr.base.chartdata;

/**
 * One series of a scatter chart's report definition: the formulas or cells of its name and its x
 * and y values.
 */
public interface BaseScatterSereisValue {

    /**
     * Typed Object because each may be a formula or a cell.
     */
    Object getScatterSeriesName();

    Object getScatterSeriesX();

    Object getScatterSeriesY();
}
