package com.fr.data.core.db;

/**
 * Name and JDBC type (a java.sql.Types code) of one column of a query result.
 */
public class ColumnInformation {

    private String columnName;
    private int columnType;

    /**
     * The name is kept as given. It may be null when the metadata gives no label.
     */
    public ColumnInformation(String columnName, int columnType) {
        this.columnName = columnName;
        this.columnType = columnType;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }
}
