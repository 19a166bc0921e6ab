package com.fr.stable;

/**
 * Cells taken together as one value, for instance one database column filled from several
 * cells: the value at index i is the one of the i-th cell.
 */
public class ColumnRowGroup {

    private ColumnRow[] columnRows;

    public ColumnRowGroup(ColumnRow[] columnRows) {
        // The array is held as given, not copied; getSize throws NullPointerException when it is
        // null.
        this.columnRows = columnRows;
    }

    public int getSize() {
        return columnRows.length;
    }

    public ColumnRow getColumnRow(int index) {
        return columnRows[index];
    }
}
