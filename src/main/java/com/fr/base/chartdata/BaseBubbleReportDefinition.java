package com.fr.base.chartdata;

/**
 * The definition of a bubble chart's data taken from report cells: one series value per bubble
 * series.
 */
public interface BaseBubbleReportDefinition extends BaseReportDefinition {

    /**
     * The number of series values that get returns.
     */
    int size();

    /**
     * The series value at the index, a {@link BaseBubbleSeriesValue}.
     */
    Object get(int index);
}
