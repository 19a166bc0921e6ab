package com.fr.base.chartdata;

/**
 * One series of a bubble chart's report definition: the formulas or cells of its name, its x and
 * y values and its bubble sizes.
 */
public interface BaseBubbleSeriesValue {

    /**
     * Typed Object because each may be a formula or a cell.
     */
    Object getBubbleSereisName();

    Object getBubbleSeriesX();

    Object getBubbleSeriesY();

    Object getBubbleSeriesSize();
}
