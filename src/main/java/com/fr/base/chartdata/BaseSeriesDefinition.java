package com.fr.base.chartdata;

/**
 * One series of a chart data definition: its name and its values, each a text or a formula.
 */
public interface BaseSeriesDefinition {

    /**
     * Typed Object because each may be a text or a formula.
     */
    Object getSeriesName();

    Object getValue();
}
