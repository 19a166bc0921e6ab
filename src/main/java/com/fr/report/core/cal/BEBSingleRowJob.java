package com.fr.report.core.cal;

/**
 * A job run on each row of values of a calculated sheet, one value per column.
 */
public interface BEBSingleRowJob {

    /**
     * Runs on one row; the array is used again for the next row.
     */
    public void doJob(Object[] values) throws Exception;
}
