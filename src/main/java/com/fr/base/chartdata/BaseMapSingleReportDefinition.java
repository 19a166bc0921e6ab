package com.fr.base.chartdata;

/**
 * The report definition of one layer of a map: the area names and, for each indicator, its
 * values.
 */
public interface BaseMapSingleReportDefinition {

    /**
     * The area names, a text or a formula.
     */
    Object getCategoryName();

    /**
     * The number of indicators that getTitleValueWithIndex returns.
     */
    int getTitleValueSize();

    /**
     * The indicator of the index: its title and its values.
     */
    BaseSeriesDefinition getTitleValueWithIndex(int index);
}
