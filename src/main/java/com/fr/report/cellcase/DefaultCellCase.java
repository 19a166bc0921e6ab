/*
 * Keeps every cell of a case in memory, in an array of columns of rows, where each position a cell
 * covers points to that same cell. Adding and removing a cell write or clear those positions
 * directly. Inserting or removing a row or column first lists every cell, edits its column, row or
 * span as a CellElement, and then rebuilds the whole grid from that list. Iterators walk such
 * lists, so changes to the case during an iteration do not disturb it.
 */
package com.fr.report.cellcase;

import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A cell case kept in memory as columns of rows: grid[column][row] is the cell covering that
 * position.
 */
public class DefaultCellCase implements CellCase {

    /**
     * Jagged: a column array may be null or shorter than others, and grid.length can stay above
     * the column count after removals, since the arrays only shrink on clear.
     */
    private Cell[][] grid = new Cell[0][];

    public DefaultCellCase() {
    }

    public void add(Cell cell, boolean override) {
        // Invalid cells are ignored without an error.
        if (cell == null || cell.getColumn() < 0 || cell.getRow() < 0
                || cell.getColumnSpan() <= 0 || cell.getRowSpan() <= 0) {
            return;
        }
        // removeCell clears the whole cell covering a position, so a cell that only partly
        // overlaps the new area loses all its positions, even those outside that area.
        if (override) {
            for (int c = cell.getColumn(); c < cell.getColumn() + cell.getColumnSpan(); c++) {
                for (int r = cell.getRow(); r < cell.getRow() + cell.getRowSpan(); r++) {
                    removeCell(c, r);
                }
            }
        }
        // Without override, the positions are simply overwritten; a cell that was there keeps any
        // positions outside the new cell's area.
        nail(cell);
    }

    /**
     * Grows the outer array to the end column and each covered column to the end row, keeping old
     * contents, then points every covered position at the cell. For a cell at column 2, row 1
     * spanning 2 columns and 3 rows, grid gets at least 4 columns, columns 2 and 3 get at least 4
     * rows, and rows 1 to 3 of both are set.
     */
    private void nail(Cell cell) {
        int columnTo = cell.getColumn() + cell.getColumnSpan();
        int rowTo = cell.getRow() + cell.getRowSpan();
        if (grid.length < columnTo) {
            Cell[][] newGrid = new Cell[columnTo][];
            System.arraycopy(grid, 0, newGrid, 0, grid.length);
            grid = newGrid;
        }
        for (int c = cell.getColumn(); c < columnTo; c++) {
            if (grid[c] == null) {
                grid[c] = new Cell[rowTo];
            } else if (grid[c].length < rowTo) {
                Cell[] column = new Cell[rowTo];
                System.arraycopy(grid[c], 0, column, 0, grid[c].length);
                grid[c] = column;
            }
            for (int r = cell.getRow(); r < rowTo; r++) {
                grid[c][r] = cell;
            }
        }
    }

    public Cell get(int column, int row) {
        if (column < 0 || row < 0 || column >= grid.length || grid[column] == null || row >= grid[column].length) {
            return null;
        }
        return grid[column][row];
    }

    public Cell removeCell(int column, int row) {
        Cell cell = get(column, row);
        if (cell == null) {
            return null;
        }
        for (int c = cell.getColumn(); c < cell.getColumn() + cell.getColumnSpan(); c++) {
            for (int r = cell.getRow(); r < cell.getRow() + cell.getRowSpan(); r++) {
                // A position in the cell's area may since have been taken by another cell; only
                // positions still holding this cell are cleared.
                if (get(c, r) == cell) {
                    grid[c][r] = null;
                }
            }
        }
        return cell;
    }

    public void clear() {
        grid = new Cell[0][];
    }

    public void insertRow(int rowIndex) {
        List<Cell> cells = allCells();
        for (Cell cell : cells) {
            CellElement ce = (CellElement) cell;
            // Cells at or below the new row move down; a cell starting above but reaching it
            // grows. For a cell at row 2 spanning 3 rows, insertRow(2) moves it to row 3, while
            // insertRow(3) makes its span 4.
            if (ce.getRow() >= rowIndex) {
                ce.setRow(ce.getRow() + 1);
            } else if (ce.getRow() + ce.getRowSpan() > rowIndex) {
                ce.setRowSpan(ce.getRowSpan() + 1);
            }
        }
        place(cells);
    }

    public int removeRow(int rowIndex) {
        List<Cell> cells = allCells();
        int removed = 0;
        for (Iterator<Cell> it = cells.iterator(); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            // Cells below move up; a cell covering the row shrinks, or is dropped when it covers
            // only that row. A cell at row 2 spanning 3 rows covers rows 2 to 3 after removeRow(2)
            // or removeRow(4).
            if (ce.getRow() > rowIndex) {
                ce.setRow(ce.getRow() - 1);
            } else if (ce.getRow() + ce.getRowSpan() > rowIndex) {
                if (ce.getRowSpan() == 1) {
                    it.remove();
                    removed++;
                } else {
                    ce.setRowSpan(ce.getRowSpan() - 1);
                }
            }
        }
        place(cells);
        return removed;
    }

    public void insertColumn(int columnIndex) {
        List<Cell> cells = allCells();
        for (Cell cell : cells) {
            CellElement ce = (CellElement) cell;
            if (ce.getColumn() >= columnIndex) {
                ce.setColumn(ce.getColumn() + 1);
            } else if (ce.getColumn() + ce.getColumnSpan() > columnIndex) {
                ce.setColumnSpan(ce.getColumnSpan() + 1);
            }
        }
        place(cells);
    }

    public int removeColumn(int columnIndex) {
        List<Cell> cells = allCells();
        int removed = 0;
        for (Iterator<Cell> it = cells.iterator(); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            if (ce.getColumn() > columnIndex) {
                ce.setColumn(ce.getColumn() - 1);
            } else if (ce.getColumn() + ce.getColumnSpan() > columnIndex) {
                if (ce.getColumnSpan() == 1) {
                    it.remove();
                    removed++;
                } else {
                    ce.setColumnSpan(ce.getColumnSpan() - 1);
                }
            }
        }
        place(cells);
        return removed;
    }

    /**
     * Rebuilds from an empty grid; where two listed cells share a position, the later one in the
     * list holds it.
     */
    private void place(List<Cell> cells) {
        clear();
        for (Cell cell : cells) {
            nail(cell);
        }
    }

    /**
     * The cells whose first position lies in the rectangle's rows and columns, each once, row by
     * row.
     */
    private List<Cell> collect(int columnFrom, int columnTo, int rowFrom, int rowTo, boolean touching) {
        List<Cell> list = new ArrayList<Cell>();
        // Clamping to the occupied extent keeps the loops short for the Integer.MAX_VALUE - 1
        // bounds that callers pass.
        int rowEnd = Math.min(rowTo, getRowCount() - 1);
        int columnEnd = Math.min(columnTo, grid.length - 1);
        for (int r = Math.max(rowFrom, 0); r <= rowEnd; r++) {
            for (int c = Math.max(columnFrom, 0); c <= columnEnd; c++) {
                Cell cell = get(c, r);
                if (cell == null) {
                    continue;
                }
                // A spanning cell is met at each position it covers, so testing its first
                // position, or its first position inside the rectangle, takes it exactly once. A
                // cell at column 1, row 1 spanning 3 by 3 is taken at column 2, row 2 by
                // intersect(2, 2, 2, 2).
                boolean first = cell.getColumn() == c && cell.getRow() == r;
                // A cell that starts outside the rectangle is taken at the first position of it
                // that the rectangle holds.
                boolean firstInside = Math.max(cell.getColumn(), columnFrom) == c && Math.max(cell.getRow(), rowFrom) == r;
                if (touching ? firstInside : first) {
                    list.add(cell);
                }
            }
        }
        return list;
    }

    private List<Cell> allCells() {
        return collect(0, Integer.MAX_VALUE - 1, 0, Integer.MAX_VALUE - 1, false);
    }

    public Iterator cellIterator() {
        return new CaseIterator(allCells());
    }

    public Iterator intersect(int column, int row, int width, int height) {
        return new CaseIterator(collect(column, column + width - 1, row, row + height - 1, true));
    }

    public Iterator getColumn(int columnIndex) {
        // Only cells whose first column is this one are returned; a wider cell starting further
        // left is not included.
        return new CaseIterator(collect(columnIndex, columnIndex, 0, Integer.MAX_VALUE - 1, false));
    }

    public Iterator getRow(int rowIndex) {
        return new CaseIterator(collect(0, Integer.MAX_VALUE - 1, rowIndex, rowIndex, false));
    }

    public int getColumnCount() {
        // Scans back from the last column, since trailing columns may be empty after removals.
        for (int c = grid.length - 1; c >= 0; c--) {
            if (grid[c] != null) {
                for (int r = 0; r < grid[c].length; r++) {
                    if (grid[c][r] != null) {
                        return c + 1;
                    }
                }
            }
        }
        return 0;
    }

    public int getRowCount() {
        int count = 0;
        for (int c = 0; c < grid.length; c++) {
            if (grid[c] != null) {
                // Rows at or above the count found so far cannot raise it, so each column's
                // backward search stops there.
                for (int r = grid[c].length - 1; r >= count; r--) {
                    if (grid[c][r] != null) {
                        count = r + 1;
                        break;
                    }
                }
            }
        }
        return count;
    }

    public void recalculate() {
        place(allCells());
    }

    /**
     * The cells are all in memory, so there is nothing to release.
     */
    public void releaseCache() {
    }

    /**
     * The cells are all in memory, so there is nothing to cache.
     */
    public void toCache(int maxCount, int activePoolCount, boolean cacheFirst) {
    }

    /**
     * A copy holding clones of the cells.
     */
    public Object clone() throws CloneNotSupportedException {
        DefaultCellCase cloned = (DefaultCellCase) super.clone();
        // The shallow copy would share this grid; a fresh grid is filled with cloned cells, so the
        // two cases hold no cell in common.
        cloned.grid = new Cell[0][];
        for (Cell cell : allCells()) {
            cloned.nail((Cell) ((CellElement) cell).clone());
        }
        return cloned;
    }

    /**
     * Iterates a list of cells; remove takes the last cell given out of the case.
     */
    private class CaseIterator implements Iterator {

        private Iterator<Cell> it;
        private Cell last;

        CaseIterator(List<Cell> cells) {
            it = cells.iterator();
        }

        public boolean hasNext() {
            return it.hasNext();
        }

        public Object next() {
            last = it.next();
            return last;
        }

        public void remove() {
            // Allowed once per next. It removes the cell from the case, not from the listed cells,
            // so the iteration goes on unchanged.
            if (last == null) {
                throw new IllegalStateException();
            }
            removeCell(last.getColumn(), last.getRow());
            last = null;
        }
    }
}
