package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;

/**
 * A formula's reference to a cell, as "A1", or to the cells from one to another, as "A1:B3". Its
 * value is what the calculator's name spaces give for it.
 */
public class ColumnRowRange extends Atom {

    private ColumnRowLiteral from;
    private ColumnRowLiteral to;

    /**
     * @param to the other end, null for a reference to one cell
     */
    public ColumnRowRange(ColumnRowLiteral from, ColumnRowLiteral to) {
        this.from = from;
        this.to = to;
    }

    /**
     * The reference to the one cell.
     */
    public static ColumnRowRange columnRow2Range(ColumnRow columnRow) {
        return new ColumnRowRange(new ColumnRowLiteral(columnRow), null);
    }

    public ColumnRowLiteral getFrom() {
        return from;
    }

    /**
     * The other end; null for a reference to one cell.
     */
    public ColumnRowLiteral getTo() {
        return to;
    }

    /**
     * The cells of the range, row by row.
     */
    public ColumnRow[] getColumnRows() {
        // The ends may come in either order. B3:A1 covers the same cells as A1:B3.
        ColumnRow a = from.getTargetColumnRow();
        ColumnRow b = to == null ? a : to.getTargetColumnRow();
        int left = Math.min(a.column, b.column);
        int top = Math.min(a.row, b.row);
        int width = Math.abs(a.column - b.column) + 1;
        int height = Math.abs(a.row - b.row) + 1;
        // For example, A1:B3 is 2 columns by 3 rows, giving 6 cells.
        ColumnRow[] cells = new ColumnRow[width * height];
        for (int i = 0; i < cells.length; i++) {
            // i % width is the column offset and i / width the row offset. With width 2, i = 3 is
            // column left+1, row top+1.
            cells[i] = ColumnRow.valueOf(left + i % width, top + i / width);
        }
        return cells;
    }

    public Object eval(CalculatorProvider cal) throws UtilEvalError {
        return cal.resolveVariable(this);
    }

    public boolean equals(Object obj) {
        // Compared by text, so B3:A1 and A1:B3 are not equal though they cover the same cells.
        return obj instanceof ColumnRowRange && toString().equals(obj.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        // This text is also the basis of equals and hashCode.
        return to == null ? from.toString() : from + ":" + to;
    }
}
