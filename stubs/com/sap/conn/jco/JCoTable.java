// Stands in for SAP JCo's JCoTable (com.sap.conn.jco), which no Maven registry serves.
package com.sap.conn.jco;

/**
 * Rows of fields. The record methods read and write the current row.
 */
public interface JCoTable extends JCoRecord {

    int getNumRows();

    void setRow(int row);

    /**
     * Makes the first row current.
     */
    void firstRow();

    /**
     * Moves to the next row.
     *
     * @return false, staying on the row, when the current row is the last
     */
    boolean nextRow();

    /**
     * Adds an empty row at the end and makes it current.
     */
    void appendRow();

    /**
     * Adds empty rows at the end; the first of them becomes current.
     */
    void appendRows(int count);

    /**
     * Inserts an empty row at the position and makes it current.
     */
    void insertRow(int row);

    /**
     * Removes every row.
     */
    void clear();

    JCoRecordFieldIterator getRecordFieldIterator();
}
