/*
 * Builds scatter data from three table columns, series name, x and y, in the order of KEYS.
 * createChartData collects the distinct series names in first-seen order, then, for the x column
 * and then the y column, gathers the cells of each series' rows. createData turns those groups
 * into chart data and is the hook for a subclass that uses more columns.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a scatter chart taken from a table data: a series for each value of the series
 * column, its points the x and y of its rows.
 */
public class ScatterTableDefinition extends ColumnTableDefinition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ScatterTableDefinition";
    private static final String[] KEYS = {"seriesName", "x", "y"};

    public void setColumn(String key, String columnName) {
        String[] keys = getColumnKeys();
        for (int i = 0; i < keys.length; i++) {
            // A key not in KEYS changes nothing; columnNames is indexed in the same order as KEYS.
            if (keys[i].equals(key)) {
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
        Object[] seriesColumn = columnValues(resultSet, 0);
        List names = new ArrayList();
        for (int i = 0; i < seriesColumn.length; i++) {
            if (!names.contains(seriesColumn[i])) {
                names.add(seriesColumn[i]);
            }
        }
        Object[][][] values = new Object[getColumnKeys().length - 1][names.size()][];
        for (int key = 1; key < getColumnKeys().length; key++) {
            Object[] column = columnValues(resultSet, key);
            for (int s = 0; s < names.size(); s++) {
                List list = new ArrayList();
                // Rows are grouped by equality with the series name; for series cells [A, B, A]
                // and x cells [1, 2, 3], series A gets [1, 3] and B gets [2]. Rows past the end of
                // the shorter column are skipped.
                for (int row = 0; row < seriesColumn.length && row < column.length; row++) {
                    if (ComparatorUtils.equals(names.get(s), seriesColumn[row])) {
                        list.add(column[row]);
                    }
                }
                values[key - 1][s] = list.toArray();
            }
        }
        return createData(names.toArray(), values);
    }

    /**
     * The data of the series names and their x and y values.
     */
    protected ChartData createData(Object[] names, Object[][][] values) {
        ScatterChartData data = new ScatterChartData();
        data.initsData(names, values[0], values[1]);
        return data;
    }
}
