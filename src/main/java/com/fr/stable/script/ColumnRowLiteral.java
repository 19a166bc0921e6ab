package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * One end of a formula's cell reference, as "B3".
 */
public class ColumnRowLiteral {

    private ColumnRow targetColumnRow;

    public ColumnRowLiteral(ColumnRow targetColumnRow) {
        this.targetColumnRow = targetColumnRow;
    }

    public ColumnRow getTargetColumnRow() {
        return targetColumnRow;
    }

    /**
     * Always true: a reference here is the cell alone, with no location or condition added.
     */
    public boolean isPureColumnRow() {
        return true;
    }

    public String toString() {
        return String.valueOf(targetColumnRow);
    }
}
