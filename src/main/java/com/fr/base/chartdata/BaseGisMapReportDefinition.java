package com.fr.base.chartdata;

/**
 * The definition of a GIS map chart's data taken from report cells: the formulas or cells of its
 * addresses (or coordinates) and their names, and its titled values.
 */
public interface BaseGisMapReportDefinition extends BaseReportDefinition {

    Object getCategoryName();

    Object getAddressName();

    /**
     * The number of titled values that getTitleValueWithIndex returns.
     */
    int getTitleValueSize();

    /**
     * Each titled value is a series definition: its title and its values.
     */
    BaseSeriesDefinition getTitleValueWithIndex(int index);

    /**
     * Whether the places are addresses rather than coordinates.
     */
    boolean isAddress();

    /**
     * Whether coordinates give the longitude first.
     */
    boolean isLngFirst();
}
