/*
 * Writes a computed report workbook to an Excel 2007 stream through POI's streaming SXSSFWorkbook.
 * export clears the per-workbook caches, builds the book through exportBook, writes it out and
 * then disposes the workbook. innerExportReports cuts each report into sheet-sized blocks. For
 * each block, innerExportReport creates a sheet and applies page settings, hidden rows and columns
 * and freeze panes, then places cells, comments, pictures and float elements. Formula cells are
 * not finished as they are met: each cell and its formula text are added to two parallel lists,
 * and dealWithFormula writes the formulas once the whole book exists. POI cell styles and fonts
 * are cached per report Style so that equal styles share one POI object.
 */
package com.fr.io.exporter;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.chart.BaseChartPainter;
import com.fr.cache.list.IntList;
import com.fr.file.CustomConfigManager;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.io.attr.ExcelExportAttr;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.core.ExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POICellAction;
import com.fr.io.exporter.POIWrapper.POIFontAction;
import com.fr.io.exporter.POIWrapper.POIRichStringAction;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.io.exporter.POIWrapper.PaperSettingWrapper;
import com.fr.io.exporter.POIWrapper.XssfCellStyleWrapper;
import com.fr.io.exporter.POIWrapper.XssfCellWrapper;
import com.fr.io.exporter.POIWrapper.XssfClientAnchorWrapper;
import com.fr.io.exporter.POIWrapper.XssfFontWrapper;
import com.fr.io.exporter.POIWrapper.XssfFooterWrapper;
import com.fr.io.exporter.POIWrapper.XssfHeaderWrapper;
import com.fr.io.exporter.POIWrapper.XssfPatriarchWrapper;
import com.fr.io.exporter.POIWrapper.XssfPrintSetupWrapper1;
import com.fr.io.exporter.POIWrapper.XssfRichStringWrapper;
import com.fr.io.exporter.POIWrapper.XssfSheetWrapper;
import com.fr.io.exporter.POIWrapper.XssfWorkbookWrapper;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.ExportConstants;
import com.fr.stable.StringUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextAnchoringType;

/**
 * 导出为SXSSFWorkbook，支持Streaming写入。
 */
public class StreamExcel2007Exporter extends AbstractExcelExporter {
	
    /**
     * Shared POI style for cells whose Style is null, built lazily from Style.DEFAULT_STYLE. It is
     * reset at the start of every export because a POI style belongs to a single workbook.
     */
    private CellStyle defaultXSSFCellStyle = null;
    /**
     * Cached DataFormat, reset to null at each export; while it is null, getXSSFDataFormat asks
     * the workbook for its DataFormat.
     */
    private DataFormat format = null;
    
    /**
     * Without a paper-setting list, PaperSettingWrapper gets null and page settings come from each
     * report's own settings.
     */
    public StreamExcel2007Exporter(){
        this(null);
    }
    
    /**
     * The list is indexed by report index in dealWithPageSetting, so entry i applies to the i-th
     * report of the book.
     */
    public StreamExcel2007Exporter(List<PaperSettingProvider> paperSettingList){
    	this.paperSettingList = paperSettingList;
    }
    
    /**
     * Same as the three-argument export with reUse false.
     */
    @Override
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        export(out, book, false);
    }
    
    /**
     * A null book is rejected before any workbook is created, so nothing is written to out.
     */
    public void export(OutputStream out, ResultWorkBook book, boolean reUse) throws Exception {

        if (book == null) {
            throw new Exception("Report can not be null!");
        }
        List <Report> reportList = new ArrayList <Report> ();

        // The caches hold POI objects tied to one workbook, so they must be emptied before a new
        // workbook is made; otherwise styles from a previous export would be attached to this one.
        defaultXSSFCellStyle = null;
        hssfFontHash.clear();
        hssfCellStyleHash.clear();
        format = null;

        // The streaming workbook keeps a window of 10000 rows in memory and flushes older rows to
        // temporary files, which keeps memory bounded for large reports.
        SXSSFWorkbook xssfWorkbook = new SXSSFWorkbook(10000);
        try {
            // The default font is set before any sheet or cell style is created.
            setDefaultFont(new XssfWorkbookWrapper(xssfWorkbook));
            // Parallel lists: entry i of the cell list belongs with entry i of the formula list,
            // so every add to one must be matched by exactly one add to the other.
            List<Cell> xssfCellList = new ArrayList<Cell>();
            List<String> xssfCellFormulaList = new ArrayList<String>();
            exportBook(book, new XssfWorkbookWrapper(xssfWorkbook), xssfCellList, xssfCellFormulaList, reportList, reUse);
            // Formulas are applied only after every sheet has been built, pairing each collected
            // cell with its formula text.
            dealWithFormula(xssfCellList, xssfCellFormulaList);
            // A workbook password is not applied in this format; if one is set, the only effect is
            // an error-level log entry.
            if(StringUtils.isNotEmpty(getPassword(book))){
            	FRContext.getLogger().error(Inter.getLocText("Excel2007-not-support-pwd"));
            }

            // The flush happens only after POI has written the complete package to out.
            xssfWorkbook.write(out);

            out.flush();
        } finally {
            // dispose runs even when the export or write fails, so the streaming workbook's
            // temporary files are always removed.
            xssfWorkbook.dispose();
        }

    }

    /**
     * Pairs the two lists by index and relies on them having the same length; each pair is handed
     * to the base-class handler through a cell wrapper.
     */
    private void dealWithFormula(List<Cell> xssfCellList, List<String> xssfCellFormulaList) {
        int len = xssfCellList.size();
        for(int i = 0; i < len; i++) {
            Cell hssfCell = xssfCellList.get(i);
            dealWithFormula(new XssfCellWrapper(hssfCell), xssfCellFormulaList.get(i));
        }
    }

    /**
     * Cuts the report into blocks of at most MAX_COLS_2007 columns by MAX_ROWS_2007 rows, column
     * band by column band, with all row blocks of one band before the next band. Each block
     * becomes its own sheet. The first sheet keeps the report name and later ones get "_2", "_3"
     * and so on. For example, a report with MAX_ROWS_2007 * 2 + 5 rows and few columns gives
     * "Name", "Name_2" and "Name_3". If the report has no columns or no rows, no sheet is made.
     */
    @Override
    protected void innerExportReports(ResultECReport innerReport, ResultWorkBook book, POIWorkbookAction xssfWorkbook,
            List xssfCellList, List<String> xssfCellFormulaList, List<Report> reportList, int index) {
        int columnCount = innerReport.getColumnCount();
        int rowCount = innerReport.getRowCount();

        Point offset = new Point(0, 0);
        Report exportReport = null;
        // c counts blocks across the whole report and does not restart for each column band, so
        // sheet names stay unique.
        int c = 1;
        while (offset.x < columnCount) {
            offset.y = 0;
            while (offset.y < rowCount) {
                try {
                    // Each block is sized to what remains, capped at the Excel limit. With
                    // rowCount = MAX_ROWS_2007 + 5 and offset.y = MAX_ROWS_2007, the second block
                    // holds 5 rows.
                    exportReport = new ExcelExporterReport(innerReport, offset.x, offset.y, Math.min(columnCount - offset.x, ExportConstants.MAX_COLS_2007), Math.min(rowCount - offset.y, ExportConstants.MAX_ROWS_2007));
                    innerExportReport(exportReport, book.getReportExportAttr(), book.getReportName(index) + (c == 1 ? "" : "_" + c),
                            (Workbook) xssfWorkbook.getWorkbook(), xssfCellList, xssfCellFormulaList, index);
                } catch (Exception e) {
                    // A failing block is logged by message only, and the loop moves on. The
                    // counter still advances, so the next sheet keeps its number.
                    FRContext.getLogger().error(e.getMessage());
                }

                offset.y += ExportConstants.MAX_ROWS_2007;

                c++;
            }

            offset.x += ExportConstants.MAX_COLS_2007;
        }
    }

    /**
     * With no export attribute, a fresh ExcelExportAttr is used. Otherwise its Excel part is used,
     * and that can be null, which the code below and iterateReport allow for. The sheet is
     * protected only when a non-empty protection word is set.
     */
    protected void innerExportReport(Report report, ReportExportAttr exportAttr, String sheetName, Workbook wb,
            List hssfCellList, List hssfCellFormulaList, int reportIndex) throws Exception {
        ExcelExportAttr eea = exportAttr == null ? new ExcelExportAttr() : exportAttr.getExcelExportAttr();

        Sheet hssfSheet = wb.createSheet();
        if(eea != null) {
        	if(StringUtils.isNotEmpty(eea.getProtectedWord())) {
        		hssfSheet.protectSheet(eea.getProtectedWord());
        	}
        }
        // The name is set after the sheet has been created, through the workbook wrapper.
        setSheetName(new XssfWorkbookWrapper(wb), sheetName);

        // The block report is cast to ElementCase, so the Report passed in must also be an
        // ElementCase.
        iterateReport((ElementCase) report, hssfSheet, wb, hssfCellList, hssfCellFormulaList, eea , reportIndex);
    }

    /**
     * Page setup for the sheet, delegated to dealWithPageSetting with the report index so that the
     * matching paper setting is used.
     */
    protected void dealECReportAndBlockPageSetting(ElementCase report, Sheet hssfSheet, int reportIndex) {
    	dealWithPageSetting((Report)report, hssfSheet, reportIndex);

    }

    //处理隐藏行列
    private void dealHid(ElementCase report, Sheet hssfSheet, IntList hiddenRowList, IntList hiddenColList,
                         DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, boolean exHiddenRow, boolean exHiddenColumn) {
        // When hidden rows are not exported, each zero-height row is recorded and removed from the
        // height list, so the sheet has no slot for it. Iterating from the end lets index i still
        // match the report's own row i after earlier removals. Example: heights [10, 0, 10, 0]
        // give hiddenRowList [3, 1] and a height list of [10, 10].
        if(!exHiddenRow) {
            for(int i = rowHeightList.size() - 1; i >= 0; i--) {
                if(report.getRowHeight(i).equal_zero()) {
                    hiddenRowList.add(i);
                    rowHeightList.remove(i);
                }
            }
        }
        // Same removal for zero-width columns when hidden columns are not exported; hiddenColList
        // is filled in descending order.
        if(!exHiddenColumn) {
            for(int i = columnWidthList.size() - 1; i >= 0; i--) {
                if(report.getColumnWidth(i).equal_zero()) {
                    hiddenColList.add(i);
                    columnWidthList.remove(i);
                }
            }
        }
        // The frozen column and row are moved left and up by the number of hidden lines before
        // them, because those lines are missing from the sheet. Example: freezing at column 3 with
        // column 1 hidden gives a pane at column 2. When hidden lines are exported, the lists are
        // empty and nothing moves.
        if(report.getReportPageAttr() != null) {
            if(report.getReportPageAttr().getFreezeColumnRow() != null) {
                ColumnRow frozenCR = report.getReportPageAttr().getFreezeColumnRow();

                int c = frozenCR.getColumn();
                int r = frozenCR.getRow();
                for(int i = 0; i < frozenCR.getColumn(); i++) {
                    if(hiddenColList.contain(i))  {
                        c--;
                    }
                }
                for(int i = 0; i < frozenCR.getRow(); i++) {
                    if(hiddenRowList.contain(i))  {
                        r--;
                    }
                }
                hssfSheet.createFreezePane(c, r);
            }
        }
    }

    /**
     * Steps run in a fixed order: page setup, hidden-line removal, drawing creation, calculator
     * setup, cells, then float elements. Cells and float elements read the height and width lists
     * as trimmed by dealHid.
     */
    private void iterateReport(ElementCase report, Sheet hssfSheet, Workbook wb,
            List hssfCellList, List hssfCellFormulaList, ExcelExportAttr eea, int reportIndex) throws Exception {

        dealECReportAndBlockPageSetting(report, hssfSheet, reportIndex);
        // A default width of 9 characters applies to columns that never get an explicit width
        // below.
        hssfSheet.setDefaultColumnWidth((short) 9);


        Iterator<CellElement> ceIt = report.cellIterator();

        DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(report);
        DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(report);

        IntList hiddenRowList = new IntList();
        IntList hiddenColList = new IntList();
        boolean exHiddenRow = eea == null ? false : eea.isExportHidedRow();
        boolean exHiddenColumn = eea == null ? false : eea.isExportHidedColumn();

        dealHid(report, hssfSheet, hiddenRowList, hiddenColList, rowHeightList, columnWidthList, exHiddenRow, exHiddenColumn);

        int columnLastIndex = -1;
        int rowLastIndex = -1;
        Row hssfRow = null;
        // This drawing receives cell pictures and float elements. The comment drawing patr is
        // created only when this report has comments.
        Drawing patriarch=hssfSheet.createDrawingPatriarch();

        //初始化cell的批注
        Drawing patr = null;
        // columnRowPostileMaps is indexed by report index and maps a ColumnRow to its comment
        // text.
        if (columnRowPostileMaps != null && columnRowPostileMaps[reportIndex] != null) {
            patr = hssfSheet.createDrawingPatriarch();
        }
        // One calculator per sheet. setAttr4ECReportSIL gives it the hidden row and column lists,
        // and it is later used to rewrite formula text.
        Calculator cal = Calculator.createCalculator();

        setAttr4ECReportSIL(cal, hiddenRowList, hiddenColList, report);

        iteratorCell(ceIt, hiddenColList, hiddenRowList, rowLastIndex, columnLastIndex, exHiddenColumn, exHiddenRow, report, hssfSheet, rowHeightList, columnWidthList,
                hssfRow, hssfCellList, wb, eea, reportIndex, cal, hssfCellFormulaList, patr, patriarch);
        //输出浮动元素
        dealWithFloatElement(report, patriarch, rowHeightList, columnWidthList, columnLastIndex, rowLastIndex, hssfSheet, wb);

    }

    /**
     * For each cell element, its position is moved past removed hidden lines, and cells that are
     * wholly hidden are skipped. Column widths and rows are set up lazily up to the furthest
     * extent seen so far, and page breaks are added. A POI cell is then created for every covered
     * position, with the value on the top-left cell and the style on the rest, and spans are
     * merged.
     */
    private void iteratorCell(Iterator<CellElement> ceIt, IntList hiddenColList, IntList hiddenRowList, int rowLastIndex, int columnLastIndex,
                              boolean exHiddenColumn, boolean exHiddenRow, ElementCase report, Sheet hssfSheet, DynamicUnitList rowHeightList, DynamicUnitList columnWidthList,
                              Row hssfRow, List hssfCellList, Workbook wb, ExcelExportAttr eea, int reportIndex, Calculator cal, List hssfCellFormulaList, Drawing patr, Drawing patriarch) {
        while (ceIt.hasNext()) {
            CellElement cellElement = (CellElement) ceIt.next();

            int column = cellElement.getColumn();
            int row = cellElement.getRow();
            int columnSpan = cellElement.getColumnSpan();
            int rowSpan = cellElement.getRowSpan();

            // dealWithHiddenCR gives the shifted start in slot 0 and the remaining span in slot 1.
            // Rows are shifted by hiddenRowList and columns by hiddenColList.
            int rec[] = dealWithHiddenCR(row, rowSpan, hiddenRowList);
            row = rec[0];
            rowSpan = rec[1];
            rec = dealWithHiddenCR(column, columnSpan, hiddenColList);
            column = rec[0];
            columnSpan = rec[1];

            // A span that is not positive means no visible line is left, so the cell adds nothing
            // to the sheet.
            if (rowSpan <= 0 || columnSpan <= 0) {
                continue;
            }

            int lastColumn = column + columnSpan - 1;
            int lastRow = row + rowSpan - 1;

            // Widths are set for the columns from the last index handled up to this cell's last
            // column; the last index is visited again because the loop starts at it rather than
            // after it. A zero-width column can only still be in the list when hidden columns are
            // exported, and then it is marked hidden. Other widths are pixels at 96 dpi times the
            // configured adjustment factor, cast to short.
            if (columnLastIndex < lastColumn) {
                for (int i = Math.max(0, columnLastIndex); i <= lastColumn; i++) {
                    if(columnWidthList.get(i).toFU() <= 0L) {
                        hssfSheet.setColumnHidden((short) i, exHiddenColumn);
                    }
                    else {
                        hssfSheet.setColumnWidth((short) i, (short) (columnWidthList
                                .get(i).toPixD(96) * CustomConfigManager
                                .getInstance().getExcelAdjustWidth()));
                    }
                }
                columnLastIndex = lastColumn;
            }
            // Every row up to lastRow is created here, so createXSSFCell can always fetch its row
            // with getRow. Heights are the scaled point value times the configured factor, cast to
            // short as POI's setHeight expects. Zero-height rows are hidden only when hidden rows
            // are exported.
            if (rowLastIndex < lastRow) {
                for (int i = Math.max(0, rowLastIndex); i <= lastRow; i++) {
                    Row ahssfRow = hssfSheet.getRow(i);
                    if (ahssfRow == null) {
                        ahssfRow = hssfSheet.createRow(i);
                    }

                    if(rowHeightList.get(i).toFU() <= 0L) {
                        ahssfRow.setZeroHeight(exHiddenRow);
                    }
                    else {
                        ahssfRow.setHeight((short) (rowHeightList.get(i).toPTValue4Scale2() * CustomConfigManager.getInstance().getExcelAdjustHeight()));
                    }
                }
                rowLastIndex = lastRow;
            }

            // A page break before a column or row is added only when its index is above 1, and it
            // is placed after the previous line. A break after is skipped on the last line Excel
            // allows. Example: a cell at column 5 that breaks before gets a column break after
            // column 4.
            CellPageAttr cellPageAttr = cellElement.getCellPageAttr();
            if (cellPageAttr != null) {
                if (cellPageAttr.isPageBeforeColumn() && column > 1) {
                    hssfSheet.setColumnBreak((short) (column - 1));
                }
                if (cellPageAttr.isPageAfterColumn() && lastColumn < ExportConstants.MAX_COLS_2007 - 1) {
                    hssfSheet.setColumnBreak((short) (lastColumn));
                }
                if (cellPageAttr.isPageBeforeRow() && row > 1) {
                    hssfSheet.setRowBreak(row - 1);
                }
                if (cellPageAttr.isPageAfterRow() && lastRow < ExportConstants.MAX_ROWS_2007 - 1) {
                    hssfSheet.setRowBreak(lastRow);
                }
            }

            CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
            if (cellGUIAttr == null) {
                cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
            }
            // A cell that prints neither content nor background produces no POI cell, no style and
            // no merged region.
            if (!cellGUIAttr.isPrintContent() && !cellGUIAttr.isPrintBackground()) {
                continue;
            }

            // Every position in the span gets a cell, so the border and background style covers
            // the whole merged area rather than only its top-left corner.
            for (int colidx = column, colT = column + columnSpan; colidx < colT; colidx++) {
                for (int rowidx = row, rowT = row + rowSpan; rowidx < rowT; rowidx++) {
                    Cell hssfCell = createXSSFCell(hssfRow, hssfSheet, rowidx, colidx, column, row, reportIndex, report, patr);

                    // Given the skip above, this holds exactly when content is printed. A
                    // background-only cell, and every non-top-left cell, gets just its style.
                    if (colidx == column && rowidx == row
                            && (cellGUIAttr.isPrintContent() || !cellGUIAttr.isPrintBackground())) {
                    	dealWithValue(cellElement, hssfCellList, hssfCell, eea, cal, hssfCellFormulaList,
                    			cellGUIAttr, wb, rowHeightList, columnWidthList, column, row, columnSpan, rowSpan, patriarch);
                    }
                    else {
                    	hssfCell.setCellStyle(createXSSFCellStyle(wb, cellElement.getStyle()));
                    }
                }
            }

            // The merged region uses the shifted coordinates, so it covers only the lines that
            // remain visible.
            if (rowSpan > 1 || columnSpan > 1) {
                CellRangeAddress mergeRegion = new CellRangeAddress(row, (row + rowSpan - 1), (short) column,
                		(short) (column + columnSpan - 1));
                hssfSheet.addMergedRegion(mergeRegion);
            }
        }
    }

    /**
     * iteratorCell always passes a null row, so the row is looked up by index. Such rows were
     * created earlier in iteratorCell. A comment is attached only to the top-left cell of an
     * element and only when the report has comments.
     */
    private Cell createXSSFCell(Row hssfRow, Sheet hssfSheet, int rowidx, int colidx, int column, int row, int reportIndex, ElementCase report, Drawing patr) {
        if (hssfRow == null || hssfRow.getRowNum() != rowidx) {
            hssfRow = hssfSheet.getRow(rowidx);
        }
        Cell hssfCell = hssfRow.createCell((short) colidx);
        //获取cell的批注信息
        if(rowidx == row && colidx == column && (columnRowPostileMaps != null && columnRowPostileMaps[reportIndex] != null)) {
            // The lookup key is the cell's position after hidden lines were removed.
            String msg = (String) columnRowPostileMaps[reportIndex].get(ColumnRow.valueOf(column, row));

            if (msg != null) {
                //添加批注
                int toColumn = column;
                int toRow = row;

                // The comment box stretches right from the cell until the summed column lengths
                // pass 3048000, and then one more column is included. Example: with every column
                // 1000000 long, the sum passes the limit at column+3, so toColumn becomes
                // column+4. If the report runs out of columns first, toColumn stops at the column
                // count.
                long sum_w = 0L;
                for (; toColumn < report.getColumnCount(); toColumn++) {
                    sum_w += report.getColumnWidth(toColumn).getLen();
                    if (sum_w > 3048000L) {
                        toColumn++;
                        break;
                    }
                }

                // Same growth downwards, with a limit of 4572000 on the summed row lengths.
                long sum_h = 0L;
                for (; toRow < report.getRowCount(); toRow++) {
                    sum_h += report.getRowHeight(toRow).getLen();
                    if (sum_h > 4572000L) {
                        toRow++;
                        break;
                    }
                }
                // Zero offsets anchor the box from the top-left corner of the cell to the top-left
                // corner of the cell at toColumn and toRow.
                ClientAnchor anchor = new XSSFClientAnchor(0, 0, 0, 0, (short) column, row, (short) toColumn, toRow);
                org.apache.poi.ss.usermodel.Comment comment = patr.createCellComment(anchor);
                comment.setString(new XSSFRichTextString(msg));
                // Every comment gets the same fixed author string.
                comment.setAuthor("FineReport");

                hssfCell.setCellComment(comment);
            }
        }
        return hssfCell;
    }

    /**
     * Margins, paper size and orientation come from PaperSettingWrapper, which combines the
     * paper-setting entry for this report index with the report's own settings. A header or footer
     * is written only when its height is above zero, and only the first one (index 0) is used.
     */
    protected void dealWithPageSetting(Report report, Sheet xssfSheet, int reportIndex) {

		ReportSettingsProvider reportSettings 	= ReportUtils.getReportSettings(report);
		PaperSettingWrapper ps = new PaperSettingWrapper(paperSettingList, reportIndex, reportSettings);
        XssfSheetWrapper sheetWrapper = new XssfSheetWrapper(xssfSheet);
        dealWithAlignAndMargin(sheetWrapper, reportSettings, ps.getMargin());

        XssfPrintSetupWrapper1 xssfPrintSetup = new XssfPrintSetupWrapper1(xssfSheet.getPrintSetup());
        dealWithPrintSetUp(xssfPrintSetup, ps.getPaperSize(), ps.getOrientation(), reportSettings);

        if (reportSettings.getHeaderHeight().more_than_zero()) {

            XssfHeaderWrapper headerWrapper = new XssfHeaderWrapper(xssfSheet.getHeader());
            applyReportHFHeader(report.getHeader(0), headerWrapper);
        }

        if (reportSettings.getFooterHeight().more_than_zero()) {

            XssfFooterWrapper footerWrapper = new XssfFooterWrapper(xssfSheet.getFooter());
            applyReportHFFooter(report.getFooter(0), footerWrapper);
        }
    }

    /**
     * Each float element is anchored by locateFloatElementInExcel. Images are laid out to the
     * element's size in pixels at 96 dpi according to its style. Chart painters are rendered to an
     * image of that size. Both go to dealWithBufferImage. Elements of any other type are skipped.
     */
    private void dealWithFloatElement(ElementCase report, Drawing patriarch, DynamicUnitList rowHeightList,
                                      DynamicUnitList columnWidthList, int columnLastIndex, int rowLastIndex, Sheet hssfSheet, Workbook wb) {
        Iterator flotIt = report.floatIterator();
        while (flotIt.hasNext()) {
            FloatElement floatElement = (FloatElement) flotIt.next();

            Object value = floatElement.getValue();

            POIPictureLocation picLoc = locateFloatElementInExcel(floatElement, rowHeightList, columnWidthList,report, value);
            XSSFClientAnchor xssfClientAnchor = new XSSFClientAnchor(picLoc.getFirst_cell_x(), picLoc
                    .getFirst_cell_y(), picLoc.getSecond_cell_x(), picLoc
                    .getSecond_cell_y(), picLoc.getFirst_cell_col(), picLoc
                    .getFirst_cell_row(), picLoc.getSecond_cell_col(), picLoc
                    .getSecond_cell_row());

            // A null style falls back to the default style, because the image layout and the
            // picture step both read it.
            Style style = floatElement.getStyle();
            if (style == null) {
                style = Style.DEFAULT_STYLE;
            }
            int width = (int) floatElement.getWidth().toPixI(96);
            int height = (int) floatElement.getHeight().toPixI(96);
            if (value instanceof String || value instanceof Number) {
                // 文字和数字类型的浮动元素不导出
            } else if (value instanceof Image) {

                BufferedImage buffImg =
                        GraphHelper.createBufferedImageFromImageWithLayout((Image) value, width, height, style);

                dealWithBufferImage(value, xssfClientAnchor,patriarch,wb, style, width, height, buffImg);
            } else if (value instanceof BaseChartPainter) {

                BufferedImage buffImg = ((BaseChartPainter) value).toFloatImage(width, height, 96);

                dealWithBufferImage(value, xssfClientAnchor,patriarch,wb, style, width, height, buffImg);
            }
        }
    }

    /**
     * Largest left offset inside a column, as 9525 times the column width; a width of 64 gives
     * 609600.
     */
    @Override
    protected int getFloatLeftMax(double columnWidth) {
        return (int) (9525 * columnWidth);
    }

    /**
     * Largest top offset inside a row, using the same factor; a height of 20 gives 190500.
     */
    @Override
    protected int getFloatTopMax(double rowHeight) {
        return (int) (9525 * rowHeight);
    }

    /**
     * Wraps the POI anchor, drawing and workbook so that the shared base-class picture code can
     * insert the image.
     */
    private void dealWithBufferImage(Object value, ClientAnchor xssfClientAnchor, Drawing patriarch, Workbook wb, Style style, int width, int height, BufferedImage buffImg) {
        dealWithBufferImage(value, new XssfClientAnchorWrapper(xssfClientAnchor), new XssfPatriarchWrapper(patriarch),
                style, width, height, buffImg, new XssfWorkbookWrapper(wb));
    }

    /**
     * Vertical alignment 3 maps to bottom anchoring, 1 maps to top, and any other value to centre.
     */
    private STTextAnchoringType.Enum changeVertAlignment(Style style){
        STTextAnchoringType.Enum align = STTextAnchoringType.CTR;
        int vertAlign = style.getVerticalAlignment();
        if(vertAlign==3){
            align = STTextAnchoringType.B;
        }else if(vertAlign==1){
            align = STTextAnchoringType.T;
        }
        return align;
    }

    /**
     * The style is built first and returned, so that setPOICellStyle can apply it later.
     * checkNumberFormat may replace the value before it is sorted by type. A Formula goes to
     * dealDateFormula. Numbers and booleans are typed values, and rich text is written as is. A
     * Painter or Image becomes a picture, and the cell gets no value. A Date gets its own style.
     * Everything else is converted to text.
     */
    private CellStyle setPOICellValue(Style style, Object value, Workbook wb, Cell hssfCell, int row, int column, int rowSpan, int columnSpan, Drawing patriarch, DynamicUnitList rowHeightList,
                                      DynamicUnitList columnWidthList, Calculator cal, List hssfCellList, boolean exHiddenRow, boolean exHiddenColumn, List hssfCellFormulaList) {
        Format cFormat = style.getFormat();
        CellStyle cellStyle = createXSSFCellStyle(wb, style);
        value = checkNumberFormat(cFormat, value);
        if (value instanceof Formula) {
            dealDateFormula(hssfCell, value, wb, cellStyle, style);
        } else if (!(value instanceof Formula)) {
            if (value instanceof Number) {
                hssfCell.setCellType(Cell.CELL_TYPE_NUMERIC);
                hssfCell.setCellValue(((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                hssfCell.setCellType(Cell.CELL_TYPE_BOOLEAN);
                hssfCell.setCellValue(((Boolean) value).booleanValue());
            } else if (value instanceof Painter || value instanceof Image) {
            	scalePic(column, row, columnSpan, rowSpan, value, columnWidthList, rowHeightList, style, patriarch,wb);
            } else if (value instanceof XSSFRichTextString) {
                hssfCell.setCellType(Cell.CELL_TYPE_STRING);
                hssfCell.setCellValue((XSSFRichTextString) value);
            } else if (value instanceof Date) {
                // A date without a format gets DATEFORMAT2, so Excel shows it as a date rather
                // than a serial number. Its style is set here, and setPOICellStyle leaves it alone
                // when a background is printed.
                Format format = style.getFormat() == null ? DateUtils.DATEFORMAT2 : style.getFormat();
                CellStyle cs = createXSSFCellStyle(wb, style.deriveFormat(format));
                hssfCell.setCellStyle(cs);
                hssfCell.setCellValue((Date) value);
            } else {
                evalStringCellValue(value, cFormat, hssfCell, cal, hssfCellList, exHiddenRow, exHiddenColumn, hssfCellFormulaList);
            }
        }
        return cellStyle;
    }

    /**
     * Text starting with "=" is taken as a formula: the cell and exactly one formula string are
     * recorded, so the lists stay aligned. When both hidden rows and hidden columns are exported,
     * sheet positions match the report and the text is kept. The same happens when the text is
     * blank. Otherwise the calculator rewrites it, and a failure or a null result records
     * FORMULA_ERROR. Null or empty text leaves the cell blank.
     */
    private void evalStringCellValue(Object value, Format cFormat, Cell hssfCell, Calculator cal, List hssfCellList, boolean exHiddenRow, boolean exHiddenColumn, List hssfCellFormulaList) {
        String text = Style.valueToText(value, cFormat);
        if (text != null) {
            if (text.startsWith("=")) {
                String content2 = text.substring(1);
                hssfCellList.add(hssfCell);

                if(exHiddenRow && exHiddenColumn || !StringUtils.isNotBlank(content2)) {
                    hssfCellFormulaList.add(content2);
                }
                else {
                    try {
                        String c = cal.exStatement(null, content2);
                        hssfCellFormulaList.add(c == null ? FORMULA_ERROR : c);
                    } catch (Exception e) {
                        hssfCellFormulaList.add(FORMULA_ERROR);
                    }
                }

            } else if (text.length() > 0) {
                text = replaceNewLineChar(text);
                // With a number format, text that parses as a double becomes a numeric cell, for
                // example "12.5" gives 12.5. Text that does not parse, such as "12%", stays a
                // string.
                if (cFormat instanceof NumberFormat) {
                    try {
                        hssfCell.setCellValue(Double.parseDouble(text));
                        hssfCell.setCellType(Cell.CELL_TYPE_NUMERIC);
                    } catch (NumberFormatException numberFormatException) {
                        hssfCell.setCellType(Cell.CELL_TYPE_STRING);
                        hssfCell.setCellValue(text);
                    }
                } else {
                    hssfCell.setCellType(Cell.CELL_TYPE_STRING);
                    hssfCell.setCellValue(text);
                }
            }
        }
    }

    /**
     * Both export flags default to false when there is no Excel attribute. The base class
     * evalCellValue may turn the cell's value into a formula, rich text or plain value. The value
     * is then written and the style applied, in that order.
     */
    private void dealWithValue(CellElement cellElement, List hssfCellList,
            Cell hssfCell, ExcelExportAttr eea, Calculator cal, List hssfCellFormulaList, CellGUIAttr cellGUIAttr, Workbook wb,
            DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, int column, int row, int columnSpan, int rowSpan, Drawing patriarch) {
    	Style style = cellElement.getStyle();
    	boolean exHiddenRow = eea == null ? false : eea.isExportHidedRow();
        boolean exHiddenColumn = eea == null ? false : eea.isExportHidedColumn();
    	Object value = evalCellValue(cellElement, exHiddenRow, exHiddenColumn, hssfCellList,
                new XssfCellWrapper(hssfCell), cal, style, hssfCellFormulaList, cellGUIAttr, rowHeightList, columnWidthList, column, row, columnSpan, rowSpan, new XssfWorkbookWrapper(wb));
        CellStyle cellStyle = setPOICellValue(style, value, wb, hssfCell, row, column, rowSpan, columnSpan, patriarch, rowHeightList, columnWidthList, cal, hssfCellList, exHiddenRow, exHiddenColumn, hssfCellFormulaList);
        setPOICellStyle(hssfCell, style, cellGUIAttr, value, cellStyle, wb);
    }

    /**
     * The cell type has to be set before this runs, because the string check below reads it.
     */
    protected void setPOICellStyle(Cell xssfCell, Style style, CellGUIAttr cellGUIAttr, Object value, CellStyle cellStyle, Workbook wb) {
        //判断类型，如果是字符型，判断是否需要前导符
        if(xssfCell.getCellType() == Cell.CELL_TYPE_STRING) {
            if(xssfCell.getStringCellValue().startsWith("--")) {
                style.deriveFormat(TextFormat.getInstance());
            }
        }
        // Without a printed background, a copy of the style with the background removed replaces
        // whatever style was set, including the date and formula styles. With a background, Date
        // and Formula cells keep the style already set by setPOICellValue or dealDateFormula.
        if(!cellGUIAttr.isPrintBackground()) {
            Style none_bg = style.deriveBackground(null);

            xssfCell.setCellStyle(createXSSFCellStyle(wb, none_bg));
        }
        else {
            if (!(value instanceof Date) && !(value instanceof Formula)) {
                xssfCell.setCellStyle(cellStyle);
            }
        }
    }

    /**
     * The picture is anchored from the cell's top-left corner to the corner just past its span,
     * and it moves and resizes with the cells. It is drawn at the span's pixel size at 96 dpi. For
     * an image with layout 2, the scale is min(image width / cell width, image height / cell
     * height). Example: a 50x40 image in a 100x80 span gives scale 0.5, a 51x41 buffer and a
     * resize factor of 2.0.
     */
    private void scalePic(int column, int row, int columnSpan, int rowSpan, Object value, DynamicUnitList columnWidthList, DynamicUnitList rowHeightList,
                          Style style, Drawing patriarch, Workbook wb) {
    	ClientAnchor hssfClientAnchor = new XSSFClientAnchor(0, 0, 0, 0, (short)column, row, (short)(column + columnSpan), row + rowSpan);       
        if (value != null) {
            //图片随单元格移动并缩放
            hssfClientAnchor.setAnchorType(ClientAnchor.MOVE_AND_RESIZE);

            double cell_img_width = columnWidthList.getRangeValue(column, column + columnSpan).toPixI(96);
            double cell_img_height = rowHeightList.getRangeValue(row, row + rowSpan).toPixI(96);

            double scale = 1;

            if (value instanceof Image && style.getImageLayout() == 2) {
                double ori_img_width = ((Image) value).getWidth(null);
                double ori_img_height = ((Image) value).getHeight(null);
                scale = Math.min(ori_img_width / cell_img_width, ori_img_height / cell_img_height);
            }
            int after_scale_w = (int) (cell_img_width * scale);
            int after_scale_h = (int) (cell_img_height * scale);
            BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(after_scale_w + 1, after_scale_h + 1, 2);

            Graphics2D g2d = bufferedImage.createGraphics();

            // The content is shifted by the left and top border widths and shrunk by the same
            // amounts, so it sits inside the borders.
            g2d.translate(style.getBorderLeftWidth(), style.getBorderTopWidth());
            Style.paintContent(g2d, value, style, after_scale_w - style.getBorderLeftWidth(),
                    after_scale_h - style.getBorderTopWidth(), 96);


            bufferedImage.flush();
            g2d.dispose();

            try {
                int picIndex = loadPicture(bufferedImage, new XssfWorkbookWrapper(wb));
                Picture xp = patriarch.createPicture(hssfClientAnchor, picIndex);
                if (scale != 1) {
                    // The inverse scale is cut to two decimals, for example 1 / 0.3 becomes 3.33,
                    // before the picture is resized.
                    double new_scale = ((int) (1 / scale * 100)) / 100.0;
                    xp.resize(new_scale);
                }
            } catch (IOException e) {
                // If the picture cannot be loaded, only the error message is logged and the cell
                // keeps no picture.
                FRContext.getLogger().error(e.getMessage());
            }
        }

    }

    /**
     * Every Formula value makes the cell a formula cell. Only "=now()" and "=today()", compared
     * without case, get their formula written here, with a date-time or date format so Excel shows
     * a date. Any other content just gets the prepared style. A formula collected by
     * evalCellFormula is written later by dealWithFormula.
     */
    private void dealDateFormula(Cell hssfCell, Object value, Workbook wb, CellStyle cellStyle, Style style) {
        hssfCell.setCellType(Cell.CELL_TYPE_FORMULA);

        String content = ((Formula) value).getContent();

        if(content.equalsIgnoreCase("=now()")) {
            hssfCell.setCellFormula("now()");

            //需要额外设置cellstyle
            CellStyle new_style = createXSSFCellStyle(wb, style.deriveFormat(DateUtils.DATETIMEFORMAT2));
            hssfCell.setCellStyle(new_style);
        }
        else if(content.equalsIgnoreCase("=today()")) {
            hssfCell.setCellFormula("today()");
            CellStyle new_style = createXSSFCellStyle(wb, style.deriveFormat(DateUtils.DATEFORMAT2));
            hssfCell.setCellStyle(new_style);
        }
        else {
            hssfCell.setCellStyle(cellStyle);
        }

    }
    /**
     * A null style gets the shared default. Otherwise the font size is adjusted first, and the
     * result is looked up by equality in a linear scan of the cache. A new POI style is created
     * and stored under the adjusted style only on a miss. Indentation is padding divided by 27,
     * and a padding of 2 or less means none; a left padding of 54 gives 2. The indent is written
     * onto the shared cached object on every call.
     */
    private CellStyle createXSSFCellStyle(Workbook wb, Style style) {
        if (style == null) {
            if (defaultXSSFCellStyle == null) {
                defaultXSSFCellStyle = wb.createCellStyle();
                executeXSSFCellStyle(wb, defaultXSSFCellStyle, Style.DEFAULT_STYLE);
            }
            return defaultXSSFCellStyle;
        }

        //判断字体大小是否需要压缩
        style = adjustProperFontSize(style);

        CellStyle hssfCellStyle = null;
        // 查找已缓存的相同style的CellStyle
        Enumeration keys = hssfCellStyleHash.keys();
        while (keys.hasMoreElements()) {
            Object nextObj = keys.nextElement();
            if (ComparatorUtils.equals(style, nextObj)) {
                hssfCellStyle = (XSSFCellStyle) hssfCellStyleHash.get(nextObj);
                break;
            }
        }

        if (hssfCellStyle == null) {
            hssfCellStyle = wb.createCellStyle();
            executeXSSFCellStyle(wb, hssfCellStyle, style);
            hssfCellStyleHash.put(style, hssfCellStyle);
        }
        //设置Indention，以达到左右element的效果
        if(style.getHorizontalAlignment() == 4) {
            //如果右对齐，则只按照paddingRight算
            int paddingRight = (style.getPaddingRight() <= 2) ? 0 : (style.getPaddingRight()/27);
            hssfCellStyle.setIndention((short) paddingRight);
        }
        else {
            int paddingLeft = (style.getPaddingLeft() <= 2) ? 0 : (style.getPaddingLeft()/27);
            hssfCellStyle.setIndention((short) paddingLeft);
        }

        return hssfCellStyle;
    }

    /**
     * Only XSSF styles are filled in. The base class sets the common attributes, and then the four
     * border colours are set. A colour background gives a solid fill, with the same colour as
     * foreground and background. A pattern background uses fill code 16 with its two colours.
     * Other background types leave no fill.
     */
    private void executeXSSFCellStyle(Workbook wb, CellStyle hssfCellStyle,
            Style style) {
        if(!(hssfCellStyle instanceof XSSFCellStyle)) {
            return ;
        }
        
        XSSFCellStyle xssfCellStyle = (XSSFCellStyle) hssfCellStyle;
        executeCellStyle(new XssfWorkbookWrapper(wb), new XssfCellStyleWrapper(hssfCellStyle), style);
        xssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(style.getBorderTopColor()));
        xssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.LEFT, new XSSFColor(style.getBorderLeftColor()));
        xssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(style.getBorderBottomColor()));
        xssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.RIGHT, new XSSFColor(style.getBorderRightColor()));

        Background background = style.getBackground();
        if (background != null) {
            if (background instanceof ColorBackground) {
                ColorBackground colorBackground = (ColorBackground) background;
                xssfCellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
                xssfCellStyle.setFillForegroundColor(new XSSFColor(colorBackground.getColor()));
                xssfCellStyle.setFillBackgroundColor(new XSSFColor(colorBackground.getColor()));
            } else if (background instanceof PatternBackground) {
                PatternBackground patternBackground = (PatternBackground) background;
                xssfCellStyle.setFillPattern((short) 16);
                xssfCellStyle.setFillBackgroundColor(new XSSFColor(patternBackground.getBackground()));
                xssfCellStyle.setFillForegroundColor(new XSSFColor(patternBackground.getForeground()));
            }
        }
    }

    /**
     * Rotations outside -90 to 90 become 0, and negative values are written as 90 minus the value.
     * Example: -30 gives 120, while 45 stays 45.
     */
    @Override
    protected short getRotation(Style style) {
        int rotation = style.getRotation();
        if (rotation > 90 || rotation < -90) {
            rotation = 0;
        }
        if (rotation < 0) {
            rotation = 90 - rotation;
        }
        return (short) rotation;
    }

    @Override
    protected POIFontAction createFont(POIWorkbookAction wbWrapper, java.awt.Font font) {
    	return new XssfFontWrapper(createFont((Workbook) wbWrapper.getWorkbook(), font));
    }
    
    /**
     * A null font gives null. The simple font is built first; when it is an XSSF font and the
     * source is an FRFont, its colour and other attributes are added. The foreground is compared
     * with the Color.BLACK instance by reference, so only that exact object leaves the colour
     * unset.
     */
    private org.apache.poi.ss.usermodel.Font createFont(Workbook wb, java.awt.Font javaFont) {
        if (javaFont == null) {
            return null;
        }

        org.apache.poi.ss.usermodel.Font font = createSimpleXSSFFont(wb, new JavaFontAdapter(javaFont), javaFont.getName());
        if(!(font instanceof XSSFFont)) {
            return font;
        }
        XSSFFont xssfFont = (XSSFFont) font;

        if (javaFont instanceof FRFont) {
            FRFont frFont = (FRFont) javaFont;
            Color foreground = frFont.getForeground();
            if (foreground != Color.BLACK) {
                xssfFont.setColor(new XSSFColor(foreground));
            }
            createComplexFont4FR(frFont, new XssfFontWrapper(font));
        }
        return font;
    }

    /**
     * Falls back to the workbook's DataFormat whenever the cached field is null.
     */
    private DataFormat getXSSFDataFormat(Workbook wb) {
        return format == null ? wb.createDataFormat() : format;
    }

    /**
     * Converts a format pattern into the index Excel stores in a cell style.
     */
    @Override
    protected short getFormat(POIWorkbookAction wb, String pattern) {
        return getXSSFDataFormat((Workbook) wb.getWorkbook()).getFormat(pattern);
    }
    
    /**
     * Wraps the workbook and an empty XSSF font wrapper so the shared base-class font builder can
     * fill them in.
     */
    private org.apache.poi.ss.usermodel.Font createSimpleXSSFFont(Workbook wb, FontAdapter font, String cellFontName) {
    	return (org.apache.poi.ss.usermodel.Font) createSimpleFont(new XssfWorkbookWrapper(wb), font, new XssfFontWrapper(), cellFontName).getFont();
    }

	/**
	 * Gives the base class an XSSF rich string for building formatted cell text.
	 */
	@Override
	protected POIRichStringAction<XSSFRichTextString> initRichString(String content) {
		return new XssfRichStringWrapper(new XSSFRichTextString(content));
	}

	/**
	 * Unwraps the POI cell so that evalCellFormula can add it to the formula cell list.
	 */
	@Override
	protected Object evalFormulaValue(Object value, boolean exHiddenRow,
			boolean exHiddenColumn, List hssfCellList,
			POICellAction hssfCell, Calculator cal,
			List hssfCellFormulaList) {
		return evalCellFormula(value, exHiddenRow, exHiddenColumn, hssfCellList, (Cell) hssfCell.getCell(), cal, hssfCellFormulaList);
	}

    /**
     * A formula that is kept in the result as a ResultFormula is recorded for later writing, with
     * its leading "=" removed. It is rewritten by the calculator when some hidden lines were
     * dropped and the content is not blank, and failures record FORMULA_ERROR. A null content from
     * dealWithSumFormula records nothing. The Formula object itself is returned, so the caller
     * still sees a Formula. Any other formula is replaced by its computed result.
     */
    private Object evalCellFormula(Object value, boolean exHiddenRow, boolean exHiddenColumn, List xssfCellList,
			Cell xssfCell, Calculator cal, List xssfCellFormulaList) {
		Formula formula = (Formula) value;
        if(formula.isReserveInResult() && formula instanceof ResultFormula) {
            String content = formula.getContent();
            boolean needReExFormula = !exHiddenRow || !exHiddenColumn;

            content = dealWithSumFormula(content, value, formula, needReExFormula);

            if (content != null) {
                if (content.startsWith("=")) {
                    content = content.substring(1);
                }

                xssfCellList.add(xssfCell);
                if(needReExFormula && StringUtils.isNotBlank(content)) {
                    try {
                        String c = cal.exStatement(null, content);
                        xssfCellFormulaList.add(c == null ? FORMULA_ERROR : c);
                    } catch (Exception e) {
                        xssfCellFormulaList.add(FORMULA_ERROR);
                    }
                }
                else {
                    xssfCellFormulaList.add(content);
                }
            }
        }
        else {
            value = formula.getResult();
        }


        return value;
	}
}
