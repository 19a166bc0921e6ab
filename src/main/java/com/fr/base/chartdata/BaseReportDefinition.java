package com.fr.base.chartdata;

/**
 * A chart data definition whose data comes from the cells of the report, by formulas.
 */
public interface BaseReportDefinition {
}
