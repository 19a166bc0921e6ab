package com.fr.report.cell;

/**
 * A rectangle of the grid: its first column and row and how many columns and rows it spans.
 */
public interface Cell {

    int getColumn();

    int getRow();

    /**
     * AbstractCellElement starts at 1, meaning the cell covers only its own column.
     */
    int getColumnSpan();

    int getRowSpan();
}
