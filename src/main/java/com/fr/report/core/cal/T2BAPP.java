/*
 * Places the blank rows and the box places for records appended top to bottom: each record takes a
 * copy of the template rows of be_rect, put above af_rect or below it.
 */
package com.fr.report.core.cal;

import com.fr.stable.ColumnRow;

/**
 * Appends records that expand from top to bottom: each takes the template rows of a record.
 */
public class T2BAPP extends APP {

    public T2BAPP(boolean beforePoint, int count, SE se) {
        super(beforePoint, count, se);
    }

    public int insertBlank(Rect af_rect, Rect be_rect) {
        // o_mark lists the template rows of one record only, as [4, 5] for be_rect rows 4 to 5;
        // the record count is passed on its own to insertRows, and its result is multiplied by
        // count.
        int[] o_mark = new int[be_rect.bottom - be_rect.top + 1];
        for (int i = 0; i < o_mark.length; i++) {
            o_mark[i] = be_rect.top + i;
        }
        return se.getBoxCase().insertRows(startRow(af_rect), o_mark, count) * count;
    }

    public ColumnRow[] boxColumnRow(Rect af_box_rect, Rect be_cell_rect, Rect af_rect, Rect be_rect) {
        int height = be_rect.bottom - be_rect.top + 1;
        ColumnRow[] crs = new ColumnRow[count];
        for (int i = 0; i < count; i++) {
            // Record i starts i heights below the start row, and the box keeps its offset within
            // be_rect; with start 10, height 2, cell top 5 and be_rect top 4 the rows are 11 and
            // 13.
            crs[i] = ColumnRow.valueOf(af_box_rect.left, startRow(af_rect) + i * height + be_cell_rect.top - be_rect.top);
        }
        return crs;
    }

    private int startRow(Rect af_rect) {
        return beforePoint ? af_rect.top : af_rect.bottom + 1;
    }
}
