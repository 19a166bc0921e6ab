package com.fr.report.core.cal;

import com.fr.stable.ColumnRow;

/**
 * Appends records to a calculated fill-in sheet: opens blank rows or columns in the boxes of the
 * executer and tells where the copies of each cell go. Rectangles here include their right and
 * bottom; the template rectangle gives the shape of one record, the result rectangle where the
 * record that is appended to lies.
 */
public abstract class APP {

    /**
     * Rectangles include their right and bottom, so a record one row high has equal top and bottom
     * rows.
     */
    protected boolean beforePoint;
    /**
     * boxColumnRow gives one position for each record appended, so its array has this many
     * entries.
     */
    protected int count;
    protected SE se;

    /**
     * @param beforePoint whether the records go before the one appended to, else after it
     * @param count how many records are appended
     */
    protected APP(boolean beforePoint, int count, SE se) {
        this.beforePoint = beforePoint;
        this.count = count;
        this.se = se;
    }

    /**
     * Opens room for the records; returns how many rows or columns were opened.
     *
     * @param af_rect the result region of the record appended to
     * @param be_rect the template region of a record
     */
    public abstract int insertBlank(Rect af_rect, Rect be_rect);

    /**
     * Where the copies of one cell go, one for each record appended, in order.
     *
     * @param af_box_rect the result region of the cell
     * @param be_cell_rect the template region of the cell
     * @param af_rect the result region of the record appended to
     * @param be_rect the template region of a record
     */
    public abstract ColumnRow[] boxColumnRow(Rect af_box_rect, Rect be_cell_rect, Rect af_rect, Rect be_rect);
}
