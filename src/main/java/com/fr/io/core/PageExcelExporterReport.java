/*
 * Presents a rectangular block of pages from a page set as one report that the Excel export can
 * walk. The constructor copies the page block's bounds, then init fills a two-dimensional grid
 * with pages taken from the page set in the chosen order, renumbers them, and sizes the row and
 * column lists from the first column and first row of pages. The cell iterator walks that grid one
 * row of pages at a time through the inherited ExcelCellIterator. Headers, footers, page
 * attributes, settings and, when page attributes are unused, the size lists come from the source
 * report. Book, workbook and table-data accessors return null, and the setter and shrink methods
 * throw UnsupportedOperationException.
 */
package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNITConstants;

import java.util.Iterator;

/**
 * Excel数?出所需?填?
 *
 */
public class PageExcelExporterReport extends ExcelReport {
    private ECReport sourceReport;
    private PageSetProvider pageSet;
    /**
     * The x and y areas are half-open ranges [from, to) of 1-based page positions, since init
     * subtracts 1 from each position before computing the page-set index.
     */
    private FT xArea;
    private FT yArea;
    /**
     * maxXY supplies the stride between page-set indexes: maxXY[1] when pageOrder is 0 and
     * maxXY[0] otherwise.
     */
    private int[] maxXY;
    /**
     * pageInfo.from is added to each page's current page number and pageInfo.to becomes every
     * page's total page count.
     */
    private FT pageInfo;
    private int pageOrder;//0:垂直方?后水平方?,1:水平方?后垂直方?


    /**
     * Indexed [row of pages][column of pages], each index relative to yArea.from and xArea.from.
     */
    private ReportPageProvider[][] page2D;

    public PageExcelExporterReport(ECReport sourceReport, PageSetProvider pageSet, FT xArea,
                                   FT yArea, FT pageInfo, int[] maxXY, int pageOrder) {
        this.sourceReport = sourceReport;
        this.pageSet = pageSet;
        this.xArea = xArea;
        this.yArea = yArea;
        this.maxXY = maxXY;
        this.pageOrder = pageOrder;
        this.pageInfo = pageInfo;
        // init reads every field above, so it must run after they are all assigned.
        this.init();
    }


    private void init() {

        // Both areas must be non-empty, because the column count below reads page2D[0].
        page2D = new ReportPageProvider[yArea.to - yArea.from][xArea.to - xArea.from];
        if (pageOrder == 0) {
            for (int xs = xArea.from; xs < xArea.to; xs++) {
                for (int yi = yArea.from; yi < yArea.to; yi++) {
                    // Worked example with pageOrder 0 and maxXY[1] = 3: position xs = 2, yi = 1
                    // gives index 0 + 1 * 3 = 3, so pages run down a column before moving right.
                    page2D[yi - yArea.from][xs - xArea.from] = pageSet.getPage(yi - 1 + (xs - 1) * maxXY[1]);
                    page2D[yi - yArea.from][xs - xArea.from].setTotalPages(pageInfo.to);
                    // This changes the page objects held by the page set, shifting their numbers
                    // by the block's starting offset.
                    page2D[yi - yArea.from][xs - xArea.from].setCurrentPageNumber(page2D[yi - yArea.from][xs - xArea.from].getCurrentPageNumber() + pageInfo.from);
                }
            }
        } else {
            for (int ys = yArea.from; ys < yArea.to; ys++) {
                for (int xi = xArea.from; xi < xArea.to; xi++) {
                    // Worked example with maxXY[0] = 4: position ys = 2, xi = 3 gives index 2 + 1
                    // * 4 = 6, so pages run across a row before moving down.
                    page2D[ys - yArea.from][xi - xArea.from] = pageSet.getPage(xi - 1 + (ys - 1) * maxXY[0]);
                    page2D[ys - yArea.from][xi - xArea.from].setTotalPages(pageInfo.to);
                    page2D[ys - yArea.from][xi - xArea.from].setCurrentPageNumber(page2D[ys - yArea.from][xi - xArea.from].getCurrentPageNumber() + pageInfo.from);
                }
            }
        }
        int row_count = 0;
        int column_count = 0;
        ClippedPageProvider clipped;
        for (int y = 0; y < page2D.length; y++) {
            // Rows are counted only down the first column of pages, and columns only across the
            // first row. Pages that ExporterUtils.support does not return as clipped add nothing.
            clipped = ExporterUtils.support(page2D[y][0]);
            if (clipped != null) {
                row_count += clipped.getRowCount();
            }
        }
        for (int x = 0; x < page2D[0].length; x++) {
            clipped = ExporterUtils.support(page2D[0][x]);
            if (clipped != null) {
                column_count += clipped.getColumnCount();
            }
        }
        //设置
        this.columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, column_count);
        this.rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, row_count);
    }

    /**
     * 真实数?列表
     *
     * @return 真实行高数组
     */
    @Override
    public DynamicUnitList getRowHeightList_DEC() {
        // When page attributes are unused, the caller gets a clone of the source report's heights.
        // If cloning throws CloneNotSupportedException, the method falls through to the grid-sized
        // list.
        if (getReportPageAttr().isUnUsed()) {
            try {
                return (DynamicUnitList) sourceReport.getRowHeightList_DEC().clone();
            } catch (CloneNotSupportedException ignore) {
            }
        }

        return rowHeightList;
    }


    /**
     * 真实列?数组
     *
     * @return 真实列?数组
     */
    @Override
    public DynamicUnitList getColumnWidthList_DEC() {
        // Uses the same rule as the row heights: a clone of the source report's widths, or the
        // grid-sized list if cloning fails.
        if (getReportPageAttr().isUnUsed()) {
            try {
                return (DynamicUnitList) sourceReport.getColumnWidthList_DEC().clone();
            } catch (CloneNotSupportedException ignore) {
            }
        }

        return columnWidthList;
    }

    /**
     * 返回指定列的列?
     *
     * @param column 列
     * @return 列?
     */
    public FU getColumnWidth(int column) {
        // Reads the grid-sized list directly, without the source-report branch of
        // getColumnWidthList_DEC.
        return columnWidthList.get(column);
    }

    /**
     * 根据行号?取此行的高度
     *
     * @param row 行号
     * @return 行高
     */
    public FU getRowHeight(int row) {
        return rowHeightList.get(row);
    }


    /**
     * 返回CellElemen迭代器
     *
     * @return CellElemen迭代器
     */
    public Iterator cellIterator() {
        return new PageExcelCellIterator();
    }

    /**
     * 返回指定打印类型的页脚
     *
     * @param pageType 页?类型:比如首?，奇?，偶?，末页
     * @return 页脚
     */
    public ReportHFProvider getFooter(int pageType) {
        return sourceReport.getFooter(pageType);
    }

    /**
     * 返回指定打印类型的页眉
     *
     * @param pageType 页?类型:比如首?，奇?，偶?，末页
     * @return 页眉
     */
    public ReportHFProvider getHeader(int pageType) {
        return sourceReport.getHeader(pageType);
    }

    /**
     * 返回整个Report中设置的分页参数的属性
     *
     * @return 分页参数
     */
    public ReportPageAttrProvider getReportPageAttr() {
        return sourceReport.getReportPageAttr();
    }

    /**
     * 获得report的settings
     *
     * @return report的设置
     */
    public ReportSettingsProvider getReportSettings() {
        return ReportUtils.getReportSettings(sourceReport);
    }

    /*
     *   CellIterator
     */
    private class PageExcelCellIterator extends ExcelReport.ExcelCellIterator {

        private PageExcelCellIterator() {
            super();
            super.init();
        }

        @Override
        protected int initial_x_checklast_size() {
            // The per-row check array has one slot per column of pages.
            return page2D[0].length;
        }

        @Override
        protected void initial_varibles_by_constructor() {
            // maxX and maxY are the last valid grid indexes, not counts.
            this.maxX = page2D[0].length - 1;
            this.maxY = page2D.length - 1;
        }

        @Override
        protected void findNext() {
            // iteratePageArray returns true once it has set up a next cell within this row of
            // pages. Otherwise the scan moves on to the next row, and a null next marks the end of
            // iteration.
            while (current_page_y < page2D.length) {
                ReportPageProvider[] page_array = page2D[current_page_y];
                if (this.iteratePageArray(page_array, 0, true, maxX, maxY)) {
                    return;
                } else {
                    this.current_page_y++;
                }
            }
            this.next = null;
        }

    }

    @Override
    public ResultWorkBook getResultWorkBook() {
        return null;//This method not support
    }

    /**
     * Not supported.
     *
     * @param resultWorkBook resultWorkBook
     */
    @Override
    public void setResultWorkBook(ResultWorkBook resultWorkBook) {
        throw new UnsupportedOperationException();
    }


    @Override
    public FineBook getBook() {
        return null;//This method not support
    }

    public TableDataSource getTableDataSource() {
        return null;
    }

    /**
     * Not supported.
     *
     * @param ce CE
     */
    public void shrinkTOFitRowHeightForCellElement(CellElement ce) {
        throw new UnsupportedOperationException("Not supported yet.");

    }

    /**
     * Not supported.
     *
     * @param ce CE
     */
    public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
