package com.fr.report.core.cal;

/**
 * A box cell made by expansion, which keeps the rows of the data set it stands for.
 */
public interface BoxCE_Extend extends BoxCE {

    /**
     * The rows of the source data set behind this box.
     */
    public int[] getRows();

    /**
     * The rows are places in the source data set, one per data row.
     */
    public void setRows(int[] rows);
}
