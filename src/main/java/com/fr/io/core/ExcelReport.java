package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.report.ECReport;
import com.fr.report.report.ResultReport;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A report seen as the Excel exporters write it: a read-only grid of cells with its column
 * widths and row heights, taken from another report.
 */
public abstract class ExcelReport implements ECReport, ResultReport {

    protected DynamicUnitList columnWidthList;
    protected DynamicUnitList rowHeightList;

    public int getColumnCount() {
        return columnWidthList.size();
    }

    public int getRowCount() {
        return rowHeightList.size();
    }

    public FU getColumnWidth(int column) {
        return FU.getInstance(columnWidthList.get(column).toFU());
    }

    public FU getRowHeight(int row) {
        return FU.getInstance(rowHeightList.get(row).toFU());
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return columnWidthList;
    }

    public DynamicUnitList getRowHeightList_DEC() {
        return rowHeightList;
    }

    public CellElement getCellElement(int column, int row) {
        // A linear scan through cellIterator on every call. Only a cell starting at the position
        // matches, so a position covered by a merge gives null.
        Iterator it = cellIterator();
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            if (cell.getColumn() == column && cell.getRow() == row) {
                return cell;
            }
        }
        return null;
    }

    public Object getCellValue(int column, int row) {
        CellElement cell = getCellElement(column, row);
        return cell == null ? null : cell.getValue();
    }

    public Iterator getColumn(int column) {
        return intersect(column, 0, 1, getRowCount());
    }

    public Iterator getRow(int row) {
        return intersect(0, row, getColumnCount(), 1);
    }

    /**
     * The cells that overlap the area of the width and height from the column and row.
     */
    public Iterator intersect(int column, int row, int width, int height) {
        List cells = new ArrayList();
        Iterator it = cellIterator();
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            // Spans are half-open: a cell at column 2 with span 3 covers columns 2 to 4, so it
            // meets an area starting at column 4 but not one starting at column 5.
            if (cell.getColumn() < column + width && cell.getColumn() + cell.getColumnSpan() > column
                    && cell.getRow() < row + height && cell.getRow() + cell.getRowSpan() > row) {
                cells.add(cell);
            }
        }
        return cells.iterator();
    }

    /**
     * No floating elements unless a subclass has them.
     */
    public Iterator floatIterator() {
        return Collections.EMPTY_LIST.iterator();
    }

    public FloatElement getFloatElement(String name) {
        Iterator it = floatIterator();
        while (it.hasNext()) {
            FloatElement floatElement = (FloatElement) it.next();
            // A null name matches nothing, not even an element without a name.
            if (name != null && name.equals(floatElement.getName())) {
                return floatElement;
            }
        }
        return null;
    }

    public Iterator iteratorOfElementCase() {
        return Collections.singletonList(this).iterator();
    }

    public void setCellValue(int column, int row, Object value) {
        throw new UnsupportedOperationException();
    }

    public CellElement removeCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    public void removeAllCellElements() {
        throw new UnsupportedOperationException();
    }

    public void setColumnWidth(int column, UNIT width) {
        throw new UnsupportedOperationException();
    }

    public void setRowHeight(int row, UNIT height) {
        throw new UnsupportedOperationException();
    }

    public void addFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void setReportSettings(ReportSettingsProvider settings) {
        throw new UnsupportedOperationException();
    }

    /**
     * A view for export is never read from XML.
     */
    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    /**
     * A view for export is never written as XML.
     */
    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    /**
     * A view for export is not cut into pages again.
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        throw new UnsupportedOperationException();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Goes through the cells of a grid of printed pages, a row of pages at a time, each cell
     * moved to where its page sits in the whole grid: right of the columns of the pages before
     * it in the first row of pages, below the rows of the rows of pages above it.
     */
    protected abstract class ExcelCellIterator implements Iterator {

        protected int maxX;
        protected int maxY;
        /**
         * Set by subclasses. Column counts are only recorded while it is 0, so every row of pages
         * uses the offsets of the first row.
         */
        protected int current_page_y;
        protected CellElement next;

        private int current_page_x;
        private int rowStart;
        private int[] columnCounts;
        private Iterator pageCells;

        protected ExcelCellIterator() {
        }

        /**
         * Sets the grid's bounds and finds the first cell; called once the grid is known.
         */
        protected void init() {
            // The bounds must be set first, since the array size and findNext both depend on them.
            initial_varibles_by_constructor();
            // One count per page in a row, filled only while the first row of pages is gone
            // through.
            columnCounts = new int[initial_x_checklast_size()];
            findNext();
        }

        /**
         * The number of pages in a row of the grid.
         */
        protected abstract int initial_x_checklast_size();

        protected abstract void initial_varibles_by_constructor();

        /**
         * Sets next to the following cell, null when there is none.
         */
        protected abstract void findNext();

        /**
         * Sets next to the following cell of the row of pages from page fromX up to maxX and gives
         * true; gives false when the row is used up, and then, when moveDown, the rows after start
         * below this row of pages.
         */
        protected boolean iteratePageArray(ReportPageProvider[] pageArray, int fromX, boolean moveDown, int maxX, int maxY) {
            if (current_page_x < fromX) {
                current_page_x = fromX;
            }
            while (current_page_x <= maxX) {
                ElementGetter page = (ElementGetter) ExporterUtils.support(pageArray[current_page_x]);
                // Null means the current page has not been opened yet.
                if (pageCells == null) {
                    // A missing page gives no cells, and on the first row its column count stays
                    // 0, so pages to its right move left by its width.
                    pageCells = page == null ? Collections.EMPTY_LIST.iterator() : page.cellIterator();
                    if (current_page_y == 0 && page != null) {
                        columnCounts[current_page_x] = page.getColumnCount();
                    }
                }
                if (pageCells.hasNext()) {
                    // The column offset is the sum of the counts of the pages before it: after
                    // pages of 10 and 12 columns, page 2 starts at column 22.
                    next = moved((CellElement) pageCells.next(), columnStart(current_page_x), rowStart);
                    return true;
                }
                pageCells = null;
                current_page_x++;
            }
            // Reset so the next row of pages starts again at fromX.
            current_page_x = fromX;
            if (moveDown) {
                ClippedPageProvider first = ExporterUtils.support(pageArray[fromX]);
                // Only the first page of the row sets the height of the row of pages; if it is
                // missing, 0 is added and the next row of pages starts on the same rows.
                rowStart += first == null ? 0 : ((ElementGetter) first).getRowCount();
            }
            return false;
        }

        private int columnStart(int pageX) {
            int start = 0;
            for (int i = 0; i < pageX; i++) {
                start += columnCounts[i];
            }
            return start;
        }

        private CellElement moved(CellElement cell, int columnOffset, int rowOffset) {
            try {
                CellElement moved = (CellElement) cell.clone();
                moved.setColumn(cell.getColumn() + columnOffset);
                moved.setRow(cell.getRow() + rowOffset);
                return moved;
            } catch (CloneNotSupportedException e) {
                // Unlike the block's own iterator, a cell that can't be cloned stops the iteration
                // here.
                throw new IllegalStateException(e);
            }
        }

        public boolean hasNext() {
            return next != null;
        }

        public Object next() {
            if (next == null) {
                throw new NoSuchElementException();
            }
            CellElement current = next;
            // The next cell is found before this one is returned, so hasNext already answers for
            // the one after it.
            findNext();
            return current;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
