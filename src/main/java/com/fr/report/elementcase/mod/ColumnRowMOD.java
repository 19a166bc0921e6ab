package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;
import com.fr.general.data.MOD_COLUMN_ROW;

/**
 * An insertion or removal of a column or row at an index: it moves the cell references of
 * formulas (A1, $B$2, ranges) at or after the index and the lengths of the column width or row
 * height list. Text in double quotes is left as it is.
 */
public abstract class ColumnRowMOD extends MOD_COLUMN_ROW {

    protected final int index;
    protected final DynamicUnitList unitList;

    protected ColumnRowMOD(int index, DynamicUnitList unitList) {
        this.index = index;
        this.unitList = unitList;
    }

    /**
     * Whether the change is of a column (else of a row).
     */
    protected abstract boolean isColumn();

    /**
     * The new position of a column or row index; the index itself for one before the change.
     */
    protected abstract int mod(int position);

    /**
     * Changes the width or height list the same way.
     */
    public abstract void modUnitList();

    public String mod_fm_statement(String statement) {
        if (statement == null) {
            return null;
        }
        // A leading "=" is dropped and not put back, so "=A1" comes back as "A1".
        String text = statement.startsWith("=") ? statement.substring(1) : statement;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        int len = text.length();
        while (i < len) {
            char c = text.charAt(i);
            if (c == '"') {
                // A quote with no closing quote runs to the end of the text, and the rest is
                // copied as it is.
                int end = text.indexOf('"', i + 1);
                end = end < 0 ? len : end + 1;
                sb.append(text, i, end);
                i = end;
            } else if ((c == '$' || Character.isLetter(c)) && (i == 0 || !isNamePart(text.charAt(i - 1)))) {
                i = appendReference(text, i, sb);
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$';
    }

    /**
     * Appends the reference or name starting at start, moved when it is a reference; returns the
     * index after it.
     */
    private int appendReference(String text, int start, StringBuilder sb) {
        int i = start;
        int len = text.length();
        boolean columnFixed = text.charAt(i) == '$';
        if (columnFixed) {
            i++;
        }
        int lettersFrom = i;
        // Only ASCII letters count as column letters; lowercase is accepted and written back in
        // uppercase.
        while (i < len && text.charAt(i) < 128 && Character.isLetter(text.charAt(i))) {
            i++;
        }
        int lettersTo = i;
        boolean rowFixed = i < len && text.charAt(i) == '$';
        if (rowFixed) {
            i++;
        }
        int digitsFrom = i;
        while (i < len && Character.isDigit(text.charAt(i))) {
            i++;
        }
        // A reference needs one to three letters, at least one digit, and no name character or "("
        // after it. So "ABCD1", "A1B" and "LOG10(" stay as they are.
        boolean reference = lettersTo > lettersFrom && lettersTo - lettersFrom <= 3 && i > digitsFrom
                && (i == len || !(isNamePart(text.charAt(i)) || text.charAt(i) == '('));
        if (!reference) {
            // A name is copied whole and is at least one character long, so the loop always moves
            // forward.
            int end = Math.max(start + 1, lettersTo);
            while (end < len && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_')) {
                end++;
            }
            sb.append(text, start, end);
            return end;
        }
        int column = 0;
        String letters = text.substring(lettersFrom, lettersTo).toUpperCase();
        for (int k = 0; k < letters.length(); k++) {
            // The letters are read in base 26 with A as 1: "AB" gives 1*26+2 = 28, which is column
            // index 27 after the decrement.
            column = column * 26 + (letters.charAt(k) - 'A' + 1);
        }
        column--;
        // Row digits are 1-based in the text and 0-based here; a run of digits too long for an int
        // makes parseInt throw.
        int row = Integer.parseInt(text.substring(digitsFrom, i)) - 1;
        // Only the coordinate the change is about is moved. The "$" markers are written back, and
        // they don't stop the move.
        if (isColumn()) {
            column = mod(column);
        } else {
            row = mod(row);
        }
        if (columnFixed) {
            sb.append('$');
        }
        sb.append(columnName(column));
        if (rowFixed) {
            sb.append('$');
        }
        sb.append(row + 1);
        return i;
    }

    private static String columnName(int column) {
        StringBuilder sb = new StringBuilder();
        // This is the reverse of the reading above: index 27 gives c=28 and 'B', then c=1 and 'A',
        // so "AB".
        for (int c = column + 1; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.toString();
    }
}
