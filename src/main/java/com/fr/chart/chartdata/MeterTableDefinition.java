package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;
import com.fr.general.data.DataModel;

/**
 * The data of meters taken from a table data: a meter for each row, named by the name column and
 * showing the value column.
 */
public class MeterTableDefinition extends ColumnTableDefinition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "MeterTableDefinition";
    /**
     * The order of the keys is the column order: index 0 is the name column and 1 the value
     * column, as the accessors and createChartData use them.
     */
    private static final String[] KEYS = {"name", "value"};

    public void setName(String name) {
        columnNames[0] = name;
    }

    public String getName() {
        return columnNames[0];
    }

    public void setValue(String value) {
        columnNames[1] = value;
    }

    public String getValue() {
        return columnNames[1];
    }

    protected String[] getColumnKeys() {
        return KEYS;
    }

    protected String getXMLTag() {
        return XML_TAG;
    }

    /**
     * Both columns are read row by row, so the name of row i goes with the value of row i.
     */
    public ChartData createChartData(DataModel resultSet) {
        MeterChartData data = new MeterChartData();
        data.initsData(columnValues(resultSet, 0), columnValues(resultSet, 1));
        return data;
    }
}
