package com.fr.write;

import com.fr.stable.ColumnRow;

/**
 * What appending records to a fill-in sheet did: the cell appended at, the direction of the
 * records, how many rows or columns were opened, and the first new cell with a field editor.
 */
public class AppendRowData {

    private ColumnRow appendCell;
    private ColumnRow feCell;
    /**
     * 0 when the records go top to bottom, 1 when left to right; the setter does not check the
     * value.
     */
    private int director;
    /**
     * Counts rows when the records go top to bottom and columns when they go left to right.
     */
    private int insertRowCount;

    public ColumnRow getAppendCell() {
        return appendCell;
    }

    public void setAppendCell(ColumnRow appendCell) {
        this.appendCell = appendCell;
    }

    /**
     * The first new cell that a field editor fills in; null when none does.
     */
    public ColumnRow getFeCell() {
        return feCell;
    }

    public void setFeCell(ColumnRow feCell) {
        this.feCell = feCell;
    }

    /**
     * 0 when the records go from top to bottom, 1 from left to right.
     */
    public int getDirector() {
        return director;
    }

    public void setDirector(int director) {
        this.director = director;
    }

    public int getInsertRowCount() {
        return insertRowCount;
    }

    public void setInsertRowCount(int insertRowCount) {
        this.insertRowCount = insertRowCount;
    }
}
