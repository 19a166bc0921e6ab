package com.fr.report.cell.cellattr.core.group;

/**
 * One group of a data column: the value shown for it and the rows of the data model in it.
 */
public class Group {

    private Object value;
    /**
     * The caller's array itself, not a copy.
     */
    private int[] array;

    public Group(Object value, int[] array) {
        this.value = value;
        this.array = array;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int[] getArray() {
        return array;
    }
}
