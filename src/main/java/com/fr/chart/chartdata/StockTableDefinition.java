package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;
import com.fr.general.data.DataModel;

/**
 * The data of a stock chart taken from a table data: a category for each row, with its open,
 * high, low, close and volume from their columns.
 */
public class StockTableDefinition extends ColumnTableDefinition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "StockTableDefinition";
    /**
     * A key's place in this array is its column's index in columnNames and the order
     * createChartData passes the columns in. Keys are matched exactly as spelled here.
     */
    private static final String[] KEYS = {"category", "open", "high", "low", "close", "volumn"};

    /**
     * A key not in KEYS changes nothing.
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
        StockChartData data = new StockChartData();
        // The columns go by their index in KEYS: 0 category, 1 open, 2 high, 3 low, 4 close, 5 the
        // "volumn" key.
        data.initsData(columnValues(resultSet, 0), columnValues(resultSet, 1), columnValues(resultSet, 2),
                columnValues(resultSet, 3), columnValues(resultSet, 4), columnValues(resultSet, 5));
        return data;
    }
}
