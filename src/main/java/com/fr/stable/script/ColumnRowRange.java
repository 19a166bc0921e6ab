package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * A formula's reference to the cells from one location to another, as "A1:B3".
 */
public class ColumnRowRange extends Atom {

    private ColumnRow from;
    private ColumnRow to;

    public ColumnRowRange(ColumnRow from, ColumnRow to) {
        this.from = from;
        this.to = to;
    }

    /**
     * The range of the one cell.
     */
    public static ColumnRowRange columnRow2Range(ColumnRow columnRow) {
        return new ColumnRowRange(columnRow, columnRow);
    }

    public ColumnRow getFrom() {
        return from;
    }

    public ColumnRow getTo() {
        return to;
    }

    public String toString() {
        return from.equals(to) ? String.valueOf(from) : from + ":" + to;
    }
}
