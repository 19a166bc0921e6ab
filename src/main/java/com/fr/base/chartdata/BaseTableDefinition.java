package com.fr.base.chartdata;

import com.fr.script.Calculator;

/**
 * A chart data definition that takes its data from a table data.
 */
public interface BaseTableDefinition {

    /**
     * The chart data made from the table data's rows, computed with the calculator.
     */
    ChartData calcu4ChartData(Calculator calculator);
}
