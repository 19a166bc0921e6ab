package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;
import com.fr.script.Calculator;
import com.fr.base.present.Present;

/**
 * Chart data kept as arrays of values by category or series, as calculated: none of it is
 * dropped, renamed or cut.
 */
public abstract class ArrayChartData implements ChartData {

    /**
     * Values kept as calculated: the chart shows every one of them.
     */
    public void dealDiscard(int topCate, int topSeries, boolean isDiscardOtherCate, boolean isDiscardOtherSeries,
                            boolean isDiscardNullCate, boolean isDiscardNullSeries) {
    }

    /**
     * Names kept as calculated.
     */
    public void dealPresent(Present categoryPresent, Present seriesPresent, Calculator calculator) {
    }

    /**
     * Nothing to cut.
     */
    public void dealHugeData() {
    }

    /**
     * The value of the array at the index; null beyond its end.
     */
    protected static Object valueAt(Object[] values, int index) {
        // A null array, a negative index or one at or past the end gives null. For example, index
        // 3 of a three-value array gives null.
        return values == null || index < 0 || index >= values.length ? null : values[index];
    }

    protected static int length(Object[] values) {
        // A null array counts as empty.
        return values == null ? 0 : values.length;
    }
}
