/*
 * An extended analysis box cell that carries row indexes next to the value and body element its
 * superclass keeps. isExtend always answers true.
 */
package com.fr.view.core.cal;

import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE_Extend;

/**
 * Analysis box cell of an expanded cell, with its row index array.
 */
public class BCE_Extend_ANALY extends BCE_ANALY implements BoxCE_Extend {
    private static final long serialVersionUID = 1L;

    /**
     * Being transient, the rows are not serialized, so a deserialized cell has null rows until
     * setRows is called.
     */
    private transient int[] rows;

    public BCE_Extend_ANALY(int[] rows, Object value, BE be) {
        super(value, be);
        this.rows = rows;
    }

    public int[] getRows() {
        return rows;
    }

    public void setRows(int[] rows) {
        this.rows = rows;
    }

    @Override
    public boolean isExtend() {
        return true;
    }
}
