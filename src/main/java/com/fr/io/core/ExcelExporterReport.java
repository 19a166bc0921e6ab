package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.report.report.ResultECReport;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNITConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A block of a calculated report that fits one Excel sheet: the columns and rows of the given
 * counts from the given column and row. Its cells are those that start in the block, moved to
 * the block's origin and cut at its edges; its floating elements those that start in it.
 */
public class ExcelExporterReport extends ExcelReport {

    private ResultECReport sourceReport;
    private int columnFrom;
    private int rowFrom;
    private int columnCount;
    private int rowCount;
    private ReportSettingsProvider reportSettings;

    public ExcelExporterReport(ResultECReport sourceReport, int columnFrom, int rowFrom, int columnCount, int rowCount) {
        this.sourceReport = sourceReport;
        this.columnFrom = columnFrom;
        this.rowFrom = rowFrom;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        // Sizes are copied when the block is made: column i of the block is column columnFrom + i
        // of the source, and later changes to the source aren't seen.
        this.columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH, columnCount);
        for (int i = 0; i < columnCount; i++) {
            columnWidthList.set(i, sourceReport.getColumnWidth(columnFrom + i));
        }
        this.rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, rowCount);
        for (int i = 0; i < rowCount; i++) {
            rowHeightList.set(i, sourceReport.getRowHeight(rowFrom + i));
        }
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * A copy of the widths, which the exporter may change.
     */
    public DynamicUnitList getColumnWidthList_DEC() {
        // Cloned so the exporter's changes leave the block's own lists alone; if cloning fails,
        // the list itself is returned and changes do reach the block.
        return copy(columnWidthList);
    }

    /**
     * A copy of the heights, which the exporter may change.
     */
    public DynamicUnitList getRowHeightList_DEC() {
        return copy(rowHeightList);
    }

    private static DynamicUnitList copy(DynamicUnitList list) {
        try {
            return (DynamicUnitList) list.clone();
        } catch (CloneNotSupportedException e) {
            return list;
        }
    }

    public Iterator cellIterator() {
        List cells = new ArrayList();
        Iterator it = sourceReport.intersect(columnFrom, rowFrom, columnCount, rowCount);
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            // A cell starting left of or above the block belongs to the block where it starts, so
            // a merged cell is written only once.
            if (cell.getColumn() < columnFrom || cell.getRow() < rowFrom) {
                continue;
            }
            try {
                // Cloned so the source's cells keep their positions.
                CellElement moved = (CellElement) cell.clone();
                moved.setColumn(cell.getColumn() - columnFrom);
                moved.setRow(cell.getRow() - rowFrom);
                // Spans are cut at the block's edge. A cell at column 8 with span 5, in a block
                // from column 5 of 6 columns, gets min(5, 5 + 6 - 8) = 3.
                moved.setColumnSpan(Math.min(cell.getColumnSpan(), columnFrom + columnCount - cell.getColumn()));
                moved.setRowSpan(Math.min(cell.getRowSpan(), rowFrom + rowCount - cell.getRow()));
                cells.add(moved);
            } catch (CloneNotSupportedException e) {
                // A cell that can't be cloned is logged and left out of the block.
                FRContext.getLogger().error(e.getMessage());
            }
        }
        return cells.iterator();
    }

    public Iterator floatIterator() {
        // Bounds are in FU. Left and top add the source's sizes before the block, and right and
        // bottom add the block's own sizes, which were copied from the source.
        long left = sum(sourceReport, columnFrom, true);
        long top = sum(sourceReport, rowFrom, false);
        long right = left + sum(this, columnCount, true);
        long bottom = top + sum(this, rowCount, false);
        List floats = new ArrayList();
        Iterator it = sourceReport.floatIterator();
        while (it.hasNext()) {
            FloatElement floatElement = (FloatElement) it.next();
            long x = floatElement.getLeftDistance().toFU();
            long y = floatElement.getTopDistance().toFU();
            // Only the top-left corner decides. An element starting inside is kept whole even if
            // it reaches past the edge, and one starting before the block is left out.
            if (x < left || x >= right || y < top || y >= bottom) {
                continue;
            }
            try {
                FloatElement moved = (FloatElement) floatElement.clone();
                moved.setLeftDistance(FU.getInstance(x - left));
                moved.setTopDistance(FU.getInstance(y - top));
                floats.add(moved);
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }
        return floats.iterator();
    }

    // The widths of the first count columns (or heights of rows) of the report.
    private static long sum(CellElementCaseGetter report, int count, boolean isColumn) {
        long sum = 0;
        for (int i = 0; i < count; i++) {
            sum += isColumn ? report.getColumnWidth(i).toFU() : report.getRowHeight(i).toFU();
        }
        return sum;
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return sourceReport.getReportPageAttr();
    }

    /**
     * The settings set on the block, else those of the report it is taken from.
     */
    public ReportSettingsProvider getReportSettings() {
        return reportSettings == null ? sourceReport.getReportSettings() : reportSettings;
    }

    /**
     * Sets the block's own settings; the report it is taken from keeps its own.
     */
    public void setReportSettings(ReportSettingsProvider settings) {
        this.reportSettings = settings;
    }

    public FineBook getBook() {
        return sourceReport.getBook();
    }

    public ReportHFProvider getHeader(int reportPageType) {
        return sourceReport.getHeader(reportPageType);
    }

    public ReportHFProvider getFooter(int reportPageType) {
        return sourceReport.getFooter(reportPageType);
    }

    /**
     * A block belongs to no result workbook of its own.
     */
    public ResultWorkBook getResultWorkBook() {
        // Setting a workbook is refused below, so this always stays null.
        return null;
    }

    public void setResultWorkBook(ResultWorkBook resultWorkBook) {
        throw new UnsupportedOperationException();
    }

    public TableDataSource getTableDataSource() {
        return null;
    }

    public void shrinkTOFitRowHeightForCellElement(CellElement ce) {
        throw new UnsupportedOperationException();
    }

    public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
        throw new UnsupportedOperationException();
    }
}
