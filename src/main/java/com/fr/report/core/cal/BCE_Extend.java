/*
 * A BCE that also carries an array of row indexes, set at construction or through setRows, and
 * returns true from isExtend(); rows is transient, so it is not serialized with the element.
 */
package com.fr.report.core.cal;

public class BCE_Extend extends BCE implements BoxCE_Extend {
    private static final long serialVersionUID = 1L;

    /**
     * 格子行号索引
     */
    transient int[] rows;

    BCE_Extend(int[] rows, Object value, BE be) {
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
