package com.fr.base.chartdata;

/**
 * The calculated data of a gantt chart.
 */
public interface GanttData extends ChartData {

    /**
     * Takes the steps, per step the planned start and end, the real start and end and the
     * progress, and the items.
     */
    void initsData(Object[] steps, Object[][] planStart, Object[][] planEnd, Object[][] realStart, Object[][] realEnd,
                   Object[][] progress, Object[] items);
}
