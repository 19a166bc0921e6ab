/*
 * The form-cell counterpart of BCE_Extend: a BCE_Form holding a transient array of row indexes,
 * set at construction or through setRows, with isExtend() returning true.
 */
package com.fr.report.core.cal;

public class BCE_Extend_Form extends BCE_Form implements BoxCE_Extend {
    private static final long serialVersionUID = 1L;

    /**
     * 格子行号索引
     */
    transient int[] rows;

    BCE_Extend_Form(int[] rows, Object value, BE be) {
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
