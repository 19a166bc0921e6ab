package com.fr.base.chartdata;

/**
 * The definition of a meter chart's data taken from report cells: the formulas or cells of its
 * names and values.
 */
public interface BaseMeterReportDefinition extends BaseReportDefinition {

    /**
     * Typed Object because each may be a formula or a cell.
     */
    Object getName();

    Object getValue();
}
