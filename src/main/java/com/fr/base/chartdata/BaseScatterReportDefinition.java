package com.fr.base.chartdata;

/**
 * The definition of a scatter chart's data taken from report cells: one series value per series.
 */
public interface BaseScatterReportDefinition extends BaseReportDefinition {

    /**
     * The number of series values that get returns.
     */
    int size();

    /**
     * The series value at the index, a {@link BaseScatterSereisValue}.
     */
    Object get(int index);
}
