/*
 * Builds Gantt data from a table's rows. The distinct values of the step column become the steps,
 * and for each step the planned start, planned end, real start, real end and progress columns
 * supply the values of every row with that step. The parent keeps the column names in columnNames
 * in KEYS order and stores them in the Columns element.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a Gantt chart taken from a table data: the steps from the step column, each with
 * the planned and real starts and ends, the progress and the items of its rows.
 */
public class GanttTableDefinition extends ColumnTableDefinition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "GanttTableDefinition";
    /**
     * Each position is the columnNames index that createChartData reads: 0 step, 1 to 5 the time
     * and progress columns, 6 item.
     */
    private static final String[] KEYS = {"step", "planStart", "planEnd", "realStart", "realEnd", "progress", "item"};

    /**
     * A key not in KEYS sets nothing.
     */
    public void setColumn(String key, String columnName) {
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i].equals(key)) {
                columnNames[i] = columnName;
            }
        }
    }

    protected String[] getColumnKeys() {
        return KEYS;
    }

    protected String getXMLTag() {
        return XML_TAG;
    }

    public ChartData createChartData(DataModel resultSet) {
        Object[] stepColumn = columnValues(resultSet, 0);
        List steps = new ArrayList();
        for (int i = 0; i < stepColumn.length; i++) {
            // Keeps the first appearance of each step and drops repeats, so a step column A, B, A
            // gives the steps A, B.
            if (!steps.contains(stepColumn[i])) {
                steps.add(stepColumn[i]);
            }
        }
        Object[][][] times = new Object[5][steps.size()][];
        for (int key = 1; key <= 5; key++) {
            Object[] column = columnValues(resultSet, key);
            for (int s = 0; s < steps.size(); s++) {
                List values = new ArrayList();
                // Stops at the shorter of the two columns, because a column the data lacks comes
                // back empty. For rows with steps A, B, A and planned starts 1, 2, 3, step A gets
                // {1, 3} and B gets {2}.
                for (int row = 0; row < stepColumn.length && row < column.length; row++) {
                    if (ComparatorUtils.equals(steps.get(s), stepColumn[row])) {
                        values.add(column[row]);
                    }
                }
                times[key - 1][s] = values.toArray();
            }
        }
        GanttChartData data = new GanttChartData();
        // The items are the item column's values row by row, not grouped by step.
        data.initsData(steps.toArray(), times[0], times[1], times[2], times[3], times[4], columnValues(resultSet, 6));
        return data;
    }
}
