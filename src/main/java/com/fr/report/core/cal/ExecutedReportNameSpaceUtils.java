package com.fr.report.core.cal;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;

/**
 * Helps read formulas' cell references against a report that has been calculated.
 */
public class ExecutedReportNameSpaceUtils {

    private ExecutedReportNameSpaceUtils() {
    }

    /**
     * The area of the range as {column, row, width, height}; the first is Integer.MAX_VALUE when
     * the range gives no cell place (an end is missing or outside the sheet).
     */
    public static int[] dealWithColumnRowRange(ColumnRowRange range) {
        ColumnRow from = range.getFrom() == null ? null : range.getFrom().getTargetColumnRow();
        // A range with no end is the single cell at its start.
        ColumnRow to = range.getTo() == null ? from : range.getTo().getTargetColumnRow();
        // Any negative place gives the no-cell result.
        if (from == null || to == null || from.column < 0 || from.row < 0 || to.column < 0 || to.row < 0) {
            return new int[]{Integer.MAX_VALUE, 0, 0, 0};
        }
        // The ends may come in either order: from (2, 4) to (0, 1) gives {0, 1, 3, 4}.
        return new int[]{Math.min(from.column, to.column), Math.min(from.row, to.row),
                Math.abs(from.column - to.column) + 1, Math.abs(from.row - to.row) + 1};
    }
}
