package com.fr.data.impl;

import com.fr.cache.list.IntList;

/**
 * One group formed while the rows of a result are walked: its value and the rows, from 0, that
 * belong to it.
 */
public class Group {

    private Object value;
    /**
     * Row indexes in the order they were added; getArray hands out this list itself, so callers
     * fill it directly.
     */
    private IntList array = new IntList();

    public Group(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public IntList getArray() {
        return array;
    }
}
