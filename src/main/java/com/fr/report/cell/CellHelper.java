package com.fr.report.cell;

/**
 * Reads a cell's place along one direction: rows for {@link #ROW_LEAD_Helper}, columns for
 * {@link #COL_LEAD_HELPER}; the opposite index is the place along the other direction.
 */
public abstract class CellHelper {

    /**
     * The helper of the row direction: the index is the row, the opposite index the column.
     */
    public static final CellHelper ROW_LEAD_Helper = new CellHelper() {
        public int getIndex(Cell cell) {
            return cell.getRow();
        }

        public int getOppositeIndex(Cell cell) {
            return cell.getColumn();
        }
    };

    /**
     * The helper of the column direction: the index is the column, the opposite index the row.
     */
    public static final CellHelper COL_LEAD_HELPER = new CellHelper() {
        public int getIndex(Cell cell) {
            return cell.getColumn();
        }

        public int getOppositeIndex(Cell cell) {
            return cell.getRow();
        }
    };

    /**
     * Only the first row or column is read; spans are not counted. For example, a cell at column
     * 3, row 7 gives 7 here with ROW_LEAD_Helper and 3 with COL_LEAD_HELPER.
     */
    public abstract int getIndex(Cell cell);

    public abstract int getOppositeIndex(Cell cell);
}
