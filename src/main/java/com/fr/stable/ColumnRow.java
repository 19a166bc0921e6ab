package com.fr.stable;

import java.io.Serializable;

/**
 * A cell's location: column and row, both from 0; written as letters and a number from 1, as "B3".
 */
public class ColumnRow implements Serializable, ColumnRowRelated {

    public final int column;
    public final int row;

    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    /**
     * Each call makes a new instance, so locations are compared with equals, never with ==.
     */
    public static ColumnRow valueOf(int column, int row) {
        return new ColumnRow(column, row);
    }

    /**
     * Parses a location such as "B3" or "aa10"; text that is not one gives null.
     */
    public static ColumnRow valueOf(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim().toUpperCase();
        int i = 0;
        int column = 0;
        while (i < s.length() && s.charAt(i) >= 'A' && s.charAt(i) <= 'Z') {
            // Letters count in base 26 with A as 1: "AA" gives 1*26+1 = 27, which becomes column
            // 26 after the shift to 0.
            column = column * 26 + (s.charAt(i) - 'A' + 1);
            i++;
        }
        // Rejects text with no letters or with no digits after them, such as "12" or "B".
        if (i == 0 || i == s.length()) {
            return null;
        }
        int row;
        try {
            row = Integer.parseInt(s.substring(i));
        } catch (NumberFormatException e) {
            return null;
        }
        // Rows are written from 1, so "A0" is not a location.
        if (row < 1) {
            return null;
        }
        return new ColumnRow(column - 1, row - 1);
    }

    /**
     * Whether the location is one of a cell: given, and with no negative column or row.
     */
    public static boolean validate(ColumnRow cr) {
        return cr != null && cr.column >= 0 && cr.row >= 0;
    }

    /**
     * The name under which a submission gives the state of the value of the cell at this
     * location (0 unchanged, 1 inserted, 2 changed, 3 deleted), as "$A1_STATE".
     */
    public String stateDescription() {
        return "$" + this + "_STATE";
    }

    /**
     * A location refers to its own cell.
     */
    public ColumnRow[] getRelatedColumnRows() {
        return new ColumnRow[]{this};
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public boolean equals(Object obj) {
        return obj instanceof ColumnRow && ((ColumnRow) obj).column == column && ((ColumnRow) obj).row == row;
    }

    public int hashCode() {
        return column * 31 + row;
    }

    public String toString() {
        StringBuffer letters = new StringBuffer();
        // This is the inverse of the parse. Column 26 gives c = 27, and (27-1)%26 = 0 gives 'A';
        // then c = 1 gives another 'A', so the result is "AA".
        for (int c = column + 1; c > 0; c = (c - 1) / 26) {
            letters.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return letters.append(row + 1).toString();
    }
}
