package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.FCloneable;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLWriter;
import com.fr.web.output.Outlet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The part of a report one printed page shows, placed at an offset in the page's content area.
 * Its cells are placed in the page's own columns and rows, counted from 0.
 */
public abstract class ClippedPage implements ClippedPageProvider, ElementGetter, XMLWriter, Serializable,
        FCloneable {

    protected UNIT offsetX;
    protected UNIT offsetY;
    /**
     * Dots per inch; pixel sizes are computed at this resolution until deriveResolution gives a
     * copy at another one.
     */
    protected int resolution = 96;
    protected int totalPageNumber = 1;
    /**
     * Page numbers count from 1.
     */
    private int currentPageNumber = 1;
    private int firstPageNumber = 1;
    private int x;
    private int y;

    /**
     * The page at the offsets; x and y are the numbers of pages across and down the report.
     */
    protected ClippedPage(UNIT offsetX, UNIT offsetY, int x, int y) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.x = x;
        this.y = y;
    }

    public UNIT getOffsetX() {
        return offsetX;
    }

    public UNIT getOffsetY() {
        return offsetY;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getTotalPageNumber() {
        return totalPageNumber;
    }

    /**
     * The number of the page this one is part of, from 1.
     */
    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    /**
     * The number the first page of the report is shown with.
     */
    public int getFirstPageNumber() {
        return firstPageNumber;
    }

    public void setFirstPageNumber(int firstPageNumber) {
        this.firstPageNumber = firstPageNumber;
    }

    public int getResolution() {
        return resolution;
    }

    /**
     * A copy of this page laid out at the resolution.
     */
    public ClippedPage deriveResolution(int resolution) {
        try {
            // The clone shares the field objects of this page, such as the offsets and cells,
            // unless a subclass's clone copies them. Only the resolution differs in the copy.
            ClippedPage page = (ClippedPage) clone();
            page.resolution = resolution;
            return page;
        } catch (CloneNotSupportedException e) {
            // A failed clone is rethrown unchecked, so callers of deriveResolution need not handle
            // it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The smallest width of each column that shows its cells whole, in pixels; null until
     * {@link #output} computes them.
     */
    public abstract int[] getMinColWidths();

    /**
     * The paging attributes of the report the page is cut from.
     */
    public abstract ReportPageAttrProvider getReportPageAttr();

    /**
     * The width of each column in pixels.
     */
    public abstract DynamicNumberList getColumnWidthDynamicPixList();

    /**
     * The height of each row in pixels.
     */
    public abstract DynamicNumberList getRowHeightDynamicPixList();

    /**
     * Writes the page by the outlet into the parent.
     */
    public abstract <T> T output(Outlet<T> t, T parent, Repository repo, String ids) throws Exception;

    public CellElement getCellElement(int column, int row) {
        // This is a linear scan over every cell on each lookup. A cell matches only at its own
        // top-left column and row, so a position covered by a merged cell's span gives null.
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
        // The whole column is rows 0 to getRowCount() - 1, one column wide.
        return intersect(column, 0, 1, getRowCount());
    }

    /**
     * The cells that meet the rectangle of columns and rows.
     */
    public Iterator intersect(int column, int row, int width, int height) {
        List cells = new ArrayList();
        Iterator it = cellIterator();
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            // A span overlaps the range if it starts before the range ends and ends after the
            // range starts, with both ends exclusive. For example, a cell at column 2 with span 3
            // covers columns 2 to 4. Asking for column 4 with width 1 matches, since 2 < 5 and 4 <
            // 5; asking for column 5 does not, since 5 < 6 but 5 < 5 is false. A width or height
            // of 0 matches nothing.
            if (cell.getColumn() < column + width && column < cell.getColumn() + cell.getColumnSpan()
                    && cell.getRow() < row + height && row < cell.getRow() + cell.getRowSpan()) {
                cells.add(cell);
            }
        }
        return cells.iterator();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
