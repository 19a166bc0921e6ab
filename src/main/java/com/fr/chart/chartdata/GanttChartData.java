/*
 * Holds a Gantt chart's data as parallel arrays set in one go by initsData: the step labels, and
 * for each step index a row of planned start, planned end, real start, real end and progress
 * values, plus the item labels. The getters look each one up by index through the inherited
 * valueAt, casting the time and progress rows back to arrays. The number of steps serves as the
 * category label count.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.GanttData;

/**
 * The data of a Gantt chart: for each step its planned and real start and end, and its
 * progress, for each of the items.
 */
public class GanttChartData extends ArrayChartData implements GanttData {

    /**
     * Every field starts as an empty array, so before initsData each getter has nothing to look
     * up.
     */
    private Object[] steps = new Object[0];
    private Object[][] planStart = new Object[0][];
    private Object[][] planEnd = new Object[0][];
    private Object[][] realStart = new Object[0][];
    private Object[][] realEnd = new Object[0][];
    private Object[][] progress = new Object[0][];
    private Object[] items = new Object[0];

    /**
     * Keeps the passed arrays themselves, not copies, so a caller changing one afterwards changes
     * what the getters return.
     */
    public void initsData(Object[] steps, Object[][] planStart, Object[][] planEnd, Object[][] realStart, Object[][] realEnd,
                          Object[][] progress, Object[] items) {
        this.steps = steps;
        this.planStart = planStart;
        this.planEnd = planEnd;
        this.realStart = realStart;
        this.realEnd = realEnd;
        this.progress = progress;
        this.items = items;
    }

    public Object getStep(int index) {
        return valueAt(steps, index);
    }

    public Object getItem(int index) {
        return valueAt(items, index);
    }

    public Object[] getPlanStart(int stepIndex) {
        return (Object[]) valueAt(planStart, stepIndex);
    }

    public Object[] getPlanEnd(int stepIndex) {
        return (Object[]) valueAt(planEnd, stepIndex);
    }

    public Object[] getRealStart(int stepIndex) {
        return (Object[]) valueAt(realStart, stepIndex);
    }

    public Object[] getRealEnd(int stepIndex) {
        return (Object[]) valueAt(realEnd, stepIndex);
    }

    public Object[] getProgress(int stepIndex) {
        return (Object[]) valueAt(progress, stepIndex);
    }

    /**
     * Counts the steps, not the items, as the chart's categories.
     */
    public int getCategoryLabelCount() {
        return length(steps);
    }
}
