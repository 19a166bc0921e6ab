/*
 * Keeps meter names and meter values as two arrays that initsData sets together, and hands out
 * each by index through the inherited valueAt. The arrays passed in are stored as they are, and
 * the label count follows the names array alone.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.MeterData;

/**
 * The data of meters: one meter for each name, showing its value.
 */
public class MeterChartData extends ArrayChartData implements MeterData {

    private Object[] names = new Object[0];
    private Object[] values = new Object[0];

    public void initsData(Object[] names, Object[] values) {
        this.names = names;
        this.values = values;
    }

    public Object getName(int index) {
        return valueAt(names, index);
    }

    public Object getValue(int index) {
        return valueAt(values, index);
    }

    public int getCategoryLabelCount() {
        return length(names);
    }
}
