package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * One end of a formula's cell reference, as "B3".
 */
public class ColumnRowLiteral {

    private ColumnRow targetColumnRow;
    private ColumnRowLocation leftLocation;
    private ColumnRowLocation upLocation;
    private Node condition;
    private Node start;
    private Node end;

    public ColumnRowLiteral(ColumnRow targetColumnRow) {
        this.targetColumnRow = targetColumnRow;
    }

    /**
     * A reference with the boxes to take, as "A1[B1:2;C1:1]{B1 > 3}[1:2]": the location among the
     * left parents' and the up parents' boxes, the condition the boxes must meet, and the first
     * and last place of the boxes kept; each may be null.
     */
    public ColumnRowLiteral(ColumnRow targetColumnRow, ColumnRowLocation leftLocation, ColumnRowLocation upLocation,
                            Node condition, Node start, Node end) {
        this.targetColumnRow = targetColumnRow;
        this.leftLocation = leftLocation;
        this.upLocation = upLocation;
        this.condition = condition;
        this.start = start;
        this.end = end;
    }

    public ColumnRow getTargetColumnRow() {
        return targetColumnRow;
    }

    public ColumnRowLocation getLeftLocation() {
        return leftLocation;
    }

    public ColumnRowLocation getUpLocation() {
        return upLocation;
    }

    /**
     * The condition the boxes must meet, null for none.
     */
    public Node getCondition() {
        return condition;
    }

    /**
     * The place of the first box kept, from 1, negative from the end; null for the first.
     */
    public Node getStart() {
        return start;
    }

    /**
     * The place of the last box kept, from 1, negative from the end; null for the last.
     */
    public Node getEnd() {
        return end;
    }

    /**
     * Whether the reference is the cell alone, with no location, condition or places added.
     */
    public boolean isPureColumnRow() {
        return leftLocation == null && upLocation == null && condition == null && start == null && end == null;
    }

    /**
     * The reference as the constructor's example gives it, each part only when set; the condition
     * and places as their formula text.
     */
    public String toString() {
        String text = String.valueOf(targetColumnRow);
        if (leftLocation != null || upLocation != null) {
            text += "[" + (leftLocation == null ? "" : leftLocation) + ";" + (upLocation == null ? "" : upLocation) + "]";
        }
        if (condition != null) {
            text += "{" + condition.exString(null) + "}";
        }
        if (start != null || end != null) {
            text += "[" + (start == null ? "" : start.exString(null)) + ":" + (end == null ? "" : end.exString(null)) + "]";
        }
        return text;
    }
}
