package com.fr.base.chartdata;

/**
 * The definition of a gantt chart's data taken from report cells: the formulas or cells of its
 * steps, planned and real start and end, progress and items.
 */
public interface BaseGanttReportDefinition extends BaseReportDefinition {

    /**
     * Typed Object, each a formula or a cell; planned and real times come as start and end pairs.
     */
    Object getStep();

    Object getPlanStart();

    Object getPlanEnd();

    Object getRealStart();

    Object getRealEnd();

    Object getProgress();

    Object getItem();
}
