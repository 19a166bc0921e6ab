package com.fr.data.impl;

/**
 * Receives the rows of a result set as {@link AbstractDBDataModel#iterateResultSet} walks it.
 */
public interface IterateResultSetListener {

    /**
     * Called once before the walk starts.
     */
    void init();

    /**
     * Called before the values of a row are read.
     *
     * @return whether the values of this row are wanted
     */
    boolean beforeGetValuesbyRowIndex(int columnCount);

    /**
     * Called with each value read from the row; MemCachedDBDataModel stores it at row[columnIndex]
     * in an array of columnCount, so indexes run from 0.
     */
    void afterGetValueByColumnRowIndex(Object value, int columnIndex);

    /**
     * Called instead of {@link #afterGetValueByColumnRowIndex} when the value can't be read.
     */
    void exceptionOnGetValueByColumnRowIndex(int columnIndex);

    /**
     * @return true to end the walk after this row, releasing the connection
     */
    boolean checkLastAndBreak();

    /**
     * @return true to stop after this row and keep the result set open, so a later walk goes on
     * from the next row
     */
    boolean afterGetValuesByRowIndex();

    /**
     * Called once after the last row.
     */
    void afterIterator();
}
