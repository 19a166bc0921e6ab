/*
 * Places the blank columns and the box places for records appended left to right: each record
 * takes a copy of the template columns of be_rect, put before af_rect or after it.
 */
package com.fr.report.core.cal;

import com.fr.stable.ColumnRow;

/**
 * Appends records that expand from left to right: each takes the template columns of a record.
 */
public class L2RAPP extends APP {

    public L2RAPP(boolean beforePoint, int count, SE se) {
        super(beforePoint, count, se);
    }

    public int insertBlank(Rect af_rect, Rect be_rect) {
        // o_mark names, for each inserted column, the template column it copies, repeating per
        // record; with be_rect columns 2 to 3 and count 2 it is [2, 3, 2, 3].
        int width = be_rect.right - be_rect.left + 1;
        int[] o_mark = new int[width * count];
        for (int i = 0; i < o_mark.length; i++) {
            o_mark[i] = be_rect.left + i % width;
        }
        return se.getBoxCase().insertColumns(startColumn(af_rect), o_mark);
    }

    public ColumnRow[] boxColumnRow(Rect af_box_rect, Rect be_cell_rect, Rect af_rect, Rect be_rect) {
        int width = be_rect.right - be_rect.left + 1;
        ColumnRow[] crs = new ColumnRow[count];
        for (int i = 0; i < count; i++) {
            // Record i starts i widths after the start column, and the box keeps its offset within
            // be_rect; with start 5, width 2, cell left 3 and be_rect left 2 the columns are 6 and
            // 8.
            crs[i] = ColumnRow.valueOf(startColumn(af_rect) + i * width + be_cell_rect.left - be_rect.left, af_box_rect.top);
        }
        return crs;
    }

    private int startColumn(Rect af_rect) {
        // Before the point the records go at af_rect's first column, otherwise just past its last
        // one.
        return beforePoint ? af_rect.left : af_rect.right + 1;
    }
}
