package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.general.Inter;

import java.util.ArrayList;
import java.util.List;

/**
 * The common part of the chart data: the shown labels of the categories and series, and keeping
 * only the top categories and series.
 */
public abstract class TopChartData implements ChartData {

    /**
     * Shown labels by index. The list may be shorter than the categories; indexes past its end
     * fall back to the original labels.
     */
    protected List categoryPresentList = new ArrayList();
    protected List seriesPresentList = new ArrayList();

    /**
     * The label of the category as presented; without a presented one, its original label.
     */
    public Object getCategoryPresentLabel(int index) {
        if (index >= 0 && index < categoryPresentList.size()) {
            return categoryPresentList.get(index);
        }
        return getCategoryOriginalLabel(index);
    }

    /**
     * The label of the category as calculated.
     */
    public abstract Object getCategoryOriginalLabel(int index);

    protected void clearCate() {
        categoryPresentList.clear();
    }

    protected void clearSeries() {
        seriesPresentList.clear();
    }

    protected void addCategoryPresent(String label) {
        categoryPresentList.add(label);
    }

    protected void addSeriesPresent(String label) {
        seriesPresentList.add(label);
    }

    /**
     * Keeps the first top entries of the list (a negative top, or one not below the size, keeps
     * all). The others are dropped; when they are not discarded and addOther is true, one entry
     * labelled "Other" stands in for them at the end.
     */
    protected void dealDiscardOtherList(int top, boolean isDiscardOther, List list, boolean addOther) {
        // With size 5, a top of 5 keeps all and adds no "Other". A top of 0 empties the list,
        // leaving only "Other" when it is added.
        if (top < 0 || top >= list.size()) {
            return;
        }
        while (list.size() > top) {
            list.remove(list.size() - 1);
        }
        // "Other" is added only when something was dropped, in the local language's text.
        if (!isDiscardOther && addOther) {
            list.add(Inter.getLocText("ChartF_Other"));
        }
    }

    /**
     * Keeps the first topCate values of every row (a series), then the first topSeries rows, as
     * dealDiscardOtherList does for the names. The values left out, when not discarded, are
     * summed into one more value at the end of each row, and the rows left out into one more row
     * at the end.
     */
    protected void dealDiscardOther2DValue(int topCate, int topSeries, boolean isDiscardOtherCate,
                                           boolean isDiscardOtherSeries, List value2DList) {
        for (int i = 0; i < value2DList.size(); i++) {
            List row = (List) value2DList.get(i);
            // Rows no longer than topCate are left as they are, so afterwards the rows may differ
            // in length.
            if (topCate < 0 || topCate >= row.size()) {
                continue;
            }
            // Copied before clearing, since the subList view is emptied along with the row. For
            // example, [1, 2, 3, 4] with topCate 2 and not discarded becomes [1, 2, 7.0].
            List others = new ArrayList(row.subList(topCate, row.size()));
            row.subList(topCate, row.size()).clear();
            if (!isDiscardOtherCate) {
                row.add(sum(others));
            }
        }
        // The series are cut after the categories, so the rows summed into the extra row are
        // already cut, their "other" value included.
        if (topSeries < 0 || topSeries >= value2DList.size()) {
            return;
        }
        List otherRows = new ArrayList(value2DList.subList(topSeries, value2DList.size()));
        value2DList.subList(topSeries, value2DList.size()).clear();
        if (!isDiscardOtherSeries) {
            List otherRow = new ArrayList();
            int length = 0;
            // Summed column by column over the longest row. A shorter row adds nothing to the
            // columns it lacks.
            for (int i = 0; i < otherRows.size(); i++) {
                length = Math.max(length, ((List) otherRows.get(i)).size());
            }
            for (int j = 0; j < length; j++) {
                List column = new ArrayList();
                for (int i = 0; i < otherRows.size(); i++) {
                    List row = (List) otherRows.get(i);
                    if (j < row.size()) {
                        column.add(row.get(j));
                    }
                }
                otherRow.add(sum(column));
            }
            value2DList.add(otherRow);
        }
    }

    /**
     * The sum of the values that are numbers; null when none is.
     */
    private static Double sum(List values) {
        double total = 0;
        boolean any = false;
        for (int i = 0; i < values.size(); i++) {
            Number number = Utils.objectToNumber(values.get(i), true);
            if (number != null) {
                total += number.doubleValue();
                any = true;
            }
        }
        // Null rather than 0, so a group without any number stays without a value.
        return any ? new Double(total) : null;
    }
}
