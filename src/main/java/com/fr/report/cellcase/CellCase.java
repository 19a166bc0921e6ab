package com.fr.report.cellcase;

import com.fr.report.cell.Cell;
import com.fr.stable.FCloneable;

import java.util.Iterator;

/**
 * The grid of cells of an element case. A cell spanning several columns or rows fills every
 * position it covers; iterators give each cell once, at its first column and row.
 */
public interface CellCase extends FCloneable {

    /**
     * Adds the cell. With override, every cell touching its area is removed first; without, it
     * only takes over the positions it covers.
     */
    void add(Cell cell, boolean override);

    /**
     * The cell covering the position, or null.
     */
    Cell get(int column, int row);

    /**
     * Removes the cell covering the position and returns it, or null.
     */
    Cell removeCell(int column, int row);

    /**
     * Removes every cell, leaving an empty case.
     */
    void clear();

    /**
     * Opens an empty row at the index. Cells at or below it move down; cells spanning it grow by
     * one row.
     */
    void insertRow(int rowIndex);

    /**
     * Removes the row; cells lying only on it go, cells spanning it shrink.
     *
     * @return the number of cells removed
     */
    int removeRow(int rowIndex);

    /**
     * Opens an empty column at the index. Cells at or right of it move right; cells spanning it
     * grow by one column.
     */
    void insertColumn(int columnIndex);

    /**
     * Same as removeRow, for a column. Returns the number of cells removed.
     */
    int removeColumn(int columnIndex);

    /**
     * Every cell, row by row from the top, left to right in a row.
     */
    Iterator cellIterator();

    /**
     * The cells touching the rectangle.
     */
    Iterator intersect(int column, int row, int width, int height);

    /**
     * The cells starting in the column, from the top.
     */
    Iterator getColumn(int columnIndex);

    /**
     * The cells starting in the row, from the left.
     */
    Iterator getRow(int rowIndex);

    /**
     * One past the last column holding a cell; 0 when the case is empty.
     */
    int getColumnCount();

    /**
     * One past the last row holding a cell; 0 when the case is empty.
     */
    int getRowCount();

    /**
     * Places the cells again from their own column, row and spans, after these were changed.
     */
    void recalculate();

    void releaseCache();

    void toCache(int maxCount, int activePoolCount, boolean cacheFirst);
}
