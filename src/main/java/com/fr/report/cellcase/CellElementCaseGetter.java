package com.fr.report.cellcase;

import com.fr.report.cell.CellElement;
import com.fr.stable.unit.FU;

import java.util.Iterator;

/**
 * Reading the cells of an element case and the sizes of its columns and rows.
 */
public interface CellElementCaseGetter {

    /**
     * A spanning cell is found at any of the positions it covers.
     */
    CellElement getCellElement(int column, int row);

    Object getCellValue(int column, int row);

    int getColumnCount();

    int getRowCount();

    /**
     * Widths and heights are given as FU.
     */
    FU getColumnWidth(int column);

    FU getRowHeight(int row);

    Iterator cellIterator();

    Iterator getColumn(int column);

    Iterator getRow(int row);

    /**
     * The rectangle is width columns by height rows, starting at column and row.
     */
    Iterator intersect(int column, int row, int width, int height);
}
