// Stands in for SAP JCo's DefaultTable (com.sap.conn.jco.rt), which no Maven registry serves.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoRecordFieldIterator;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of values with a current row; a new table has no rows.
 */
public class DefaultTable extends AbstractRecord implements JCoTable {

    private final List<Object[]> rows = new ArrayList<Object[]>();
    private int row = -1;

    public DefaultTable(AbstractMetaData metaData) {
        super(metaData);
    }

    /**
     * @throws IllegalStateException when the table has no current row
     */
    protected Object[] current() {
        if (row < 0 || row >= rows.size()) {
            throw new IllegalStateException("No current row: row " + row + " of " + rows.size());
        }
        return rows.get(row);
    }

    public int getNumRows() {
        return rows.size();
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void firstRow() {
        row = 0;
    }

    public boolean nextRow() {
        if (row + 1 < rows.size()) {
            row++;
            return true;
        }
        return false;
    }

    public void appendRow() {
        appendRows(1);
    }

    public void appendRows(int count) {
        row = rows.size();
        for (int i = 0; i < count; i++) {
            rows.add(newValues());
        }
    }

    public void insertRow(int row) {
        rows.add(row, newValues());
        this.row = row;
    }

    public void clear() {
        rows.clear();
        row = -1;
    }

    public JCoRecordFieldIterator getRecordFieldIterator() {
        return new FieldIterator();
    }
}
