package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.report.ECReport;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A report seen as the Excel exporters write it: a read-only grid of cells with its column
 * widths and row heights, taken from another report.
 */
public abstract class ExcelReport implements ECReport {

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

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
