/*
 * Writes a computed workbook to Excel. When ExcelUtils reports the POI jar present, it hands off
 * to the 2007 exporter; otherwise it builds an xls HSSFWorkbook itself, first dropping unselected
 * reports from a clone if a selection is given. For xls, each report is cut into tiles within the
 * export row and column limits, one sheet per tile. iterateReport applies page setup, hidden rows
 * and columns and freeze panes, iterateCell writes cells, merges and comments, and
 * dealWithFloatElement adds shapes, pictures and text boxes. Formula text is collected in two
 * paired lists and set only after every sheet is written; style, font and palette caches live in
 * fields that exportFor2003 resets.
 */
package com.fr.io.exporter;

import com.fr.base.DynamicUnitList;
import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.Utils;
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
import com.fr.io.exporter.POIWrapper.HssfCellStyleWrapper;
import com.fr.io.exporter.POIWrapper.HssfCellWrapper;
import com.fr.io.exporter.POIWrapper.HssfClientAnchorWrapper;
import com.fr.io.exporter.POIWrapper.HssfFontWrapper;
import com.fr.io.exporter.POIWrapper.HssfFooterWrapper;
import com.fr.io.exporter.POIWrapper.HssfHeaderWrapper;
import com.fr.io.exporter.POIWrapper.HssfPatriarchWrapper;
import com.fr.io.exporter.POIWrapper.HssfPrintSetupWrapper1;
import com.fr.io.exporter.POIWrapper.HssfRichStringWrapper;
import com.fr.io.exporter.POIWrapper.HssfSheetWrapper;
import com.fr.io.exporter.POIWrapper.HssfWorkbookWrapper;
import com.fr.io.exporter.POIWrapper.POICellAction;
import com.fr.io.exporter.POIWrapper.POIFontAction;
import com.fr.io.exporter.POIWrapper.POIRichStringAction;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.io.exporter.POIWrapper.PaperSettingWrapper;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.performance.PerformanceManager;
import com.fr.performance.status.ReportStatus;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.painter.shape.LineShapePainter;
import com.fr.report.cell.painter.shape.OvalShapePainter;
import com.fr.report.cell.painter.shape.ShapePainter;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.ExportConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import org.apache.poi.hssf.usermodel.EscherGraphics;
import org.apache.poi.hssf.usermodel.EscherGraphics2d;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFShapeGroup;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFTextbox;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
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

/**
 * Excel Exporter
 *
 */
public class ExcelExporter extends AbstractExcelExporter {

    /**
     * First palette index that getNearestColor treats as already claimed; slots above it are
     * handed out one at a time as new colors appear.
     */
    private static final short COLOR_INDEX = HSSFColor.BLACK.index;
    /**
     * Highest palette index claimed so far in the current export; exportFor2003 resets it, and
     * getNearestColor increments it before writing each new color.
     */
    private short colorIndex = COLOR_INDEX;
    /**
     * Workbook style shared by every cell whose Style is null, built on first use by
     * createHSSFCellStyle and cleared for each export because it belongs to one workbook.
     */
    private HSSFCellStyle defaultHSSFCellStyle = null;
    /**
     * Data format object read by getHSSFDataFormat; while it is null, the workbook is asked for
     * its data format on every call.
     */
    private HSSFDataFormat format = null;

    /**
     * Largest rotation size, in degrees either way, that getRotation passes on to Excel.
     */
    private static int V_ROTATION = 90;

    /**
     * Budgets used by createHSSFCell to size a comment box: EX_WIDTH bounds summed column widths
     * and EX_HEIGHT summed row heights, each multiplied by 38100 before the comparison.
     */
    private static int EX_WIDTH = 80;
    private static int EX_HEIGHT = 120;

    private static HSSFWorkbook hssfWorkbook;


    public ExcelExporter() {
        this(null);
    }

    /**
     * The list is kept for dealWithPageSetting, which passes it with each report index to
     * PaperSettingWrapper.
     */
    public ExcelExporter(List paperSettingList) {
        this.paperSettingList = paperSettingList;
    }

    /**
     * 协助多Report导出
     */
    @Override
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        // Exports every report with reUse off.
        export(out, book, false);
    }

    /**
     * Factory hook for the xlsx path; exportFor2007 calls it with paper settings read from the
     * workbook being exported.
     */
    protected AppExporter getExporterFor2007(List<PaperSettingProvider> paperSettingList) throws ClassNotFoundException {
        return new Excel2007Exporter(paperSettingList);
    }

    public void export(OutputStream out, ResultWorkBook book, boolean reUse) throws Exception {
        // Passes a null sheet selection, which the four-argument export treats as all reports.
        export(out, book, reUse, null);
    }

    /**
     * 导出WorkBook
     *
     * @param out     输出流
     * @param book    Report
     * @param reUse   reUse
     * @param sheets  需要导出的表的索引
     * @throws Exception   导出异常
     */
    public void export(OutputStream out, ResultWorkBook book, boolean reUse, int[] sheets) throws Exception {
        if (book == null) {
            throw new Exception("Report can not be null!");
        }

        ResultWorkBook book2Export = book;
        // 如果有设置导出的表 需要对book重新拷贝 去掉不导出的表
        // 如果长度不小于原始book表个数的长度，则认为导出的是所有的report
        if (sheets != null && sheets.length < book.getReportCount()) {
            // If clone throws, the exception is logged and book2Export is still the original book,
            // so every report is exported.
            try {
                book2Export = (ResultWorkBook) book.clone();
                int len = book.getReportCount();
                // Walks from the last report down so that each removal leaves the lower indices
                // unchanged.
                for (int i = len - 1; i >= 0; i--) {
                    // Example: with four reports and sheets {0, 2}, indices 3 and 1 are removed,
                    // leaving reports 0 and 2 in their order.
                    if (!ArrayUtils.contains(sheets, i)) {
                        book2Export.removeReport(i);
                    }
                }
            } catch (Exception e) {
                FRContext.getLogger().info(e.getMessage());
            }
        }
        // The runtime status is set back to COMPLETE in finally, whether the export succeeds,
        // fails or returns early after the 2007 path.
        try {
            /**
             * 根据POI jar是否存在，如果存在—— excel2007,反之  excel2003
             */
            if (checkExcelExportVersion()) {
                PerformanceManager.getRuntimeMonitor().setCurrentSessionStatus(ReportStatus.EXPORT_EXCEL_2007);
                exportFor2007(out, book2Export);
                return;
            }
            PerformanceManager.getRuntimeMonitor().setCurrentSessionStatus(ReportStatus.EXPORT_EXCEL_2003);
            exportFor2003(out, book2Export, reUse);
        } finally {
            PerformanceManager.getRuntimeMonitor().setCurrentSessionStatus(ReportStatus.COMPLETE);
        }
    }

    protected void exportFor2007(OutputStream out, ResultWorkBook book) throws Exception {
        // Paper settings are read from the book actually exported, which may be the trimmed clone,
        // rather than from the list held by this exporter.
        getExporterFor2007(ReportUtils.getPaperSettingListFromWorkBook(book)).export(out, book);
    }

    /**
     * 导出Excel2003
     */
    protected void exportFor2003(OutputStream out, ResultWorkBook book, boolean reUse) throws Exception {
        List<Report> reportList = new ArrayList<Report>();
        // Caches from an earlier export refer to another workbook, so the default style, font and
        // style hashes, data format and palette counter are all reset before the new HSSFWorkbook
        // is made.
        defaultHSSFCellStyle = null;
        hssfFontHash.clear();
        hssfCellStyleHash.clear();
        format = null;
        colorIndex = COLOR_INDEX;
        HSSFWorkbook hssfWorkbook = new HSSFWorkbook();
        setDefaultFont(new HssfWorkbookWrapper(hssfWorkbook));
        // Parallel lists filled while cells are written: entry i of hssfCellList is the cell that
        // receives formula i of hssfCellFormulaList, and the shown adders always append to both
        // together.
        List hssfCellList = new ArrayList();
        List hssfCellFormulaList = new ArrayList();
        exportBook(book, new HssfWorkbookWrapper(hssfWorkbook), hssfCellList, hssfCellFormulaList, reportList, reUse);
        // Formulas are applied only after exportBook has written every sheet.
        dealWithFormula(hssfCellList, hssfCellFormulaList);
        String pwd = getPassword(book);
        // The file password applies only when it holds non-whitespace text. A blank or null
        // password leaves the workbook unprotected. POI writes no encrypted xls, so the password
        // is the one asked for before the file may be changed.
        if (StringUtils.isNotBlank(pwd)) {
            hssfWorkbook.writeProtectWorkbook(pwd, "");
        }
        // The workbook reaches the stream in this one write; nothing is sent to out before this
        // point.
        hssfWorkbook.write(out);
        // 只刷新不关闭, 流由调用方管理
        out.flush();
    }

    /**
     * 处理Excel的公式
     *
     * @param hssfCellList        单元格列表
     * @param hssfCellFormulaList 单元格对应的公式内容
     */
    private void dealWithFormula(List hssfCellList, List hssfCellFormulaList) {
        // 有公式的cell在全部导出之后再统一设置公式
        int len = hssfCellList.size();
        for (int i = 0; i < len; i++) {
            // Both lists must be the same length for this pairing by index to hold.
            HSSFCell hssfCell = (HSSFCell) hssfCellList.get(i);
            dealWithFormula(new HssfCellWrapper(hssfCell), (String) hssfCellFormulaList.get(i));
        }
    }


    /**
     * 是否有jar包存在。
     */
    protected boolean checkExcelExportVersion() {
        // A true result sends export down the xlsx path.
        return ExcelUtils.checkPOIJarExist();
    }


    /**
     * 将ResultECReport转化为Excel表格, 超出Excel行列上限时拆分成多个工作表
     *
     * @param innerReport  ResultECReport
     * @param book         ResultWorkBook
     * @param hssfWorkbook POIWorkbook
     * @param hssfCellList  List to record Which Need Set Formula
     * @param hssfCellFormulaList  存放需要添加的公式
     * @param reportList   List to add sheets and pagenums
     * @param index        第index个report
     */
    @Override
    protected void innerExportReports(ResultECReport innerReport, ResultWorkBook book, POIWorkbookAction hssfWorkbook,
                                      List hssfCellList, List<String> hssfCellFormulaList, List<Report> reportList, int index) {
        // Walks the report in tiles: the outer loop steps offset.x by MAX_COLS, the inner loop
        // steps offset.y by MAX_ROWS, and each tile becomes one sheet through ExcelExporterReport.
        Point offset = new Point(0, 0);
        int columnCount = innerReport.getColumnCount();
        int rowCount = innerReport.getRowCount();
        // c numbers tiles across the whole report, not per column band, so the first sheet keeps
        // the plain report name and later ones get _2, _3 and so on. Example: a report 2.5 times
        // MAX_ROWS tall and within MAX_COLS gives sheets Name, Name_2 and Name_3.
        int c = 1;
        // A report with no columns or no rows produces no sheet at all.
        while (offset.x < columnCount) {
            offset.y = 0;
            while (offset.y < rowCount) {
                try{
                    // Math.min trims the last tile in each direction to the rows or columns left
                    // over.
                    innerExportReport(new ExcelExporterReport(innerReport, offset.x, offset.y,
                                    Math.min(columnCount - offset.x, ExportConstants.MAX_COLS), Math.min(rowCount - offset.y, ExportConstants.MAX_ROWS)),
                            book.getReportExportAttr(), book.getReportName(index) + (c == 1 ? "" : "_" + c),
                            (HSSFWorkbook) hssfWorkbook.getWorkbook(), hssfCellList, hssfCellFormulaList, index);
                } catch (Exception e) {
                    // A failed tile is logged and skipped; the loops still advance to the next
                    // tile.
                    FRContext.getLogger().error(e.getMessage());
                }
                offset.y += ExportConstants.MAX_ROWS;
                //第几个表格起名用
                c++;

            }
            offset.x += ExportConstants.MAX_COLS;
        }

    }

    /**
     * 处理每张Sheet表
     *
     * @param report          单张报表（被分割过的）
     * @param exportAttr      ReportExportAttr
     * @param sheetName       工作表名字
     * @param wb              workBook
     * @param hssfCellList     List to record Which Need Set Formula
     * @param hssfCellFormulaList   存放需要添加的公式
     */
    protected void innerExportReport(Report report, ReportExportAttr exportAttr, String sheetName,
                              HSSFWorkbook wb, List hssfCellList, List<String> hssfCellFormulaList, int reportIndex) throws Exception {
        // Missing export attributes fall back to a fresh ExcelExportAttr, so later steps read eea
        // without null checks.
        ExcelExportAttr eea = exportAttr == null || exportAttr.getExcelExportAttr() == null ? new ExcelExportAttr() : exportAttr.getExcelExportAttr();
        HSSFSheet hssfSheet = wb.createSheet();
        // Sheet protection is applied only for a non-empty protected word.
        if (StringUtils.isNotEmpty(eea.getProtectedWord())) {
            hssfSheet.protectSheet(eea.getProtectedWord());
        }
        setSheetName(new HssfWorkbookWrapper(wb), sheetName);
        // The cast needs the report to also be an ElementCase, which the tiles built in
        // innerExportReports must be.
        iterateReport((ElementCase) report, hssfSheet, wb, hssfCellList, hssfCellFormulaList, eea, reportIndex);
    }

    /**
     * 处理pageSetting
     *
     * @param report      ElementCase
     * @param hssfSheet   HSSFSheet
     * @param reportIndex 第几个report
     */
    protected void dealECReportAndBlockPageSetting(ElementCase report, HSSFSheet hssfSheet, int reportIndex) {
        // Hook that lets a subclass change page setup for element-case reports; here it applies
        // the ordinary report page setting.
        dealWithPageSetting((Report) report, hssfSheet, reportIndex);
    }

    /**
     * 对EC报表进行循环处理
     *
     * @param report             需要处理的报表
     * @param hssfSheet          Excel中的工作表
     * @param wb                 HSSF报表生成
     * @param hssfCellList        记录需要添值的cell
     * @param hssfCellFormulaList 记录需要添的公式
     * @param eea                attr
     * @param reportIndex        第几张表
     * @throws Exception 直接抛
     */
    private void iterateReport(ElementCase report, HSSFSheet hssfSheet, HSSFWorkbook wb,
                                 List hssfCellList, List hssfCellFormulaList, ExcelExportAttr eea, int reportIndex) throws Exception {
        // ECReport  blockPageSetting 需要在这里处理
        dealECReportAndBlockPageSetting(report, hssfSheet, reportIndex);
        // Columns that dealLastIndex never reaches, those right of the last written cell, keep
        // this default width.
        hssfSheet.setDefaultColumnWidth((short) 9);
        Iterator ceIt = report.cellIterator();
        // These are the report's own row heights and column widths; dealHiddenAndFrozen removes
        // zero-size entries when hidden rows or columns are not exported, so later indices refer
        // to the compacted layout.
        DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(report);
        DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(report);
        IntList hiddenRowList = new IntList();
        IntList hiddenColList = new IntList();
        boolean exHiddenRow = eea.isExportHidedRow();
        boolean exHiddenColumn = eea.isExportHidedColumn();
        // Must run before iterateCell, because the hidden lists it fills are used to shift each
        // cell's row and column.
        dealHiddenAndFrozen(exHiddenRow, exHiddenColumn, rowHeightList, columnWidthList, hiddenRowList,
                hiddenColList, report, hssfSheet);

        // lastIndex holds the last column and row already sized, with -1 meaning none yet;
        // dealLastIndex advances it as cells reach further right or down.
        int[] lastIndex = {-1, -1};
        HSSFPatriarch patriarch = hssfSheet.createDrawingPatriarch();
        HSSFPatriarch patr = null;
        // The patriarch for cell comments is made only when this report index has comment
        // messages, which is also the only case in which createHSSFCell uses it.
        if (columnRowPostileMaps != null
                && columnRowPostileMaps[reportIndex] != null) {
            patr = hssfSheet.createDrawingPatriarch();
        }
        Calculator cal = Calculator.createCalculator();                       
        // The hidden row and column lists reach the calculator before any cell is evaluated; the
        // same cal later re-expresses formula text in dealWithFormulaValue and dealWithOtherValue.
        setAttr4ECReportSIL(cal, hiddenRowList, hiddenColList, report);
        iterateCell(ceIt, hssfCellList, hssfCellFormulaList, hiddenRowList, hiddenColList,
                report, hssfSheet, wb, lastIndex, exHiddenColumn, exHiddenRow,
                rowHeightList, columnWidthList, patr, patriarch, eea, reportIndex, cal);
        // Float elements are added last, on the patriarch created above, using the same trimmed
        // height and width lists as the cells.
        dealWithFloatElement(report, patriarch, rowHeightList, columnWidthList, lastIndex[0], lastIndex[1], hssfSheet, wb);
    }

    /**
     * 对每个cell进行遍历
     * <p/>
     * 对空的，合并的，算公式的，字符串不同处理
     *
     * @param ceIt                 cell的迭代器
     * @param hssfCellList          需要设置公式的cell的集合
     * @param hssfCellFormulaList   存放需要添的公式
     * @param hiddenRowList         被隐藏的行
     * @param hiddenColList         被隐藏的列
     * @param report                ElementCase
     * @param hssfSheet             Sheet
     * @param wb                    整个报表
     * @param lastIndex             lastIndex
     * @param exHiddenColumn        是否导出隐藏列
     * @param exHiddenRow           是否导出隐藏行
     * @param rowHeightList         行高序列
     * @param columnWidthList       列宽序列
     * @param patr                  批注集合
     * @param patriarch             patriarch
     * @param eea                   attr
     * @param reportIndex           第几个report
     * @param cal                   计算器
     */
    private void iterateCell(Iterator ceIt, List hssfCellList, List hssfCellFormulaList,
                             IntList hiddenRowList, IntList hiddenColList, ElementCase report, HSSFSheet hssfSheet, HSSFWorkbook wb,
                             int[] lastIndex, boolean exHiddenColumn, boolean exHiddenRow, DynamicUnitList rowHeightList,
                             DynamicUnitList columnWidthList, HSSFPatriarch patr, HSSFPatriarch patriarch, ExcelExportAttr eea, int reportIndex, Calculator cal) {
        // hssfRow is never assigned in this method, so createHSSFCell fetches the row through
        // getRow for each cell.
        HSSFRow hssfRow = null;
        while (ceIt.hasNext()) {
            CellElement cellElement = (CellElement) ceIt.next();
            int column = cellElement.getColumn();
            int row = cellElement.getRow();
            int columnSpan = cellElement.getColumnSpan();
            int rowSpan = cellElement.getRowSpan();
            // Row and column are shifted past the hidden lists separately; each returned pair
            // replaces the position and the span.
            int[] rec = dealWithHiddenCR(row, rowSpan, hiddenRowList);
            row = rec[0];
            rowSpan = rec[1];
            rec = dealWithHiddenCR(column, columnSpan, hiddenColList);
            column = rec[0];
            columnSpan = rec[1];
            // A cell whose adjusted span is zero in either direction is skipped entirely, merge
            // included.
            if (rowSpan > 0 && columnSpan > 0) {
                int lastColumn = column + columnSpan - 1;
                int lastRow = row + rowSpan - 1;
                // Sizing and row creation must come before createHSSFCell, which looks up existing
                // rows with getRow.
                dealLastIndex(lastIndex, lastColumn, lastRow, exHiddenColumn, exHiddenRow, rowHeightList, columnWidthList, hssfSheet);
                setColumnRowBreak(cellElement, new HssfSheetWrapper(hssfSheet), columnSpan, rowSpan, lastColumn, lastRow);
                CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
                if (cellGUIAttr == null) {
                    cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
                }
                // A cell that prints neither content nor background writes nothing, not even
                // styled blanks.
                if (cellGUIAttr.isPrintContent() || cellGUIAttr.isPrintBackground()) {
                    int colF = column;
                    int colT = column + columnSpan;
                    // Every grid position under a merge gets its own HSSF cell carrying the style,
                    // so borders and fills reach across the merged area.
                    for (int colidx = colF; colidx < colT; colidx++) {
                        int rowF = row;
                        int rowT = row + rowSpan;
                        for (int rowidx = rowF; rowidx < rowT; rowidx++) {
                            // Each grid position counts toward the memory check and the unit
                            // count, so a merged cell spanning 3 by 2 counts six.
                            PerformanceManager.getRuntimeMonitor().addTemporaryMemoryAndCheck(180);
                            //只要有cell访问到了 那么就要加1  合并的单元格也是要加的
                            PerformanceManager.getRuntimeMonitor().addUnitCount(1);
                            HSSFCell hssfCell = createHSSFCell(hssfRow, hssfSheet, rowidx, colidx, column, row, reportIndex, report, patr);
                            // Trace: the else branch runs only for the top-left position with
                            // content printing on. With content off and background on, the
                            // top-left position gets style only, like the rest of the merge; with
                            // content on, every other position still gets style only.
                            if (!(colidx == colF && rowidx == rowF) || !(cellGUIAttr.isPrintContent() || !cellGUIAttr.isPrintBackground())) {
                                hssfCell.setCellStyle(createHSSFCellStyle(wb, cellElement.getStyle()));
                            } else {
                                dealWithValue(cellElement, hssfCellList, hssfCell, eea, cal, hssfCellFormulaList, cellGUIAttr,
                                        wb, rowHeightList, columnWidthList, column, row, columnSpan, rowSpan, patriarch);
                            }
                        }
                    }
                    if (rowSpan > 1 || columnSpan > 1) {
                        // 只有跨多行或多列的单元格才需要合并
                        Region mergeRegion = new Region(row, (short) column, row + rowSpan - 1, (short) (column + columnSpan - 1));
                        hssfSheet.addMergedRegion(mergeRegion);
                    }
                }
            }
        }
    }

    private void dealLastIndex(int[] lastIndex, int lastColumn, int lastRow, boolean exHiddenColumn, boolean exHiddenRow, DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, HSSFSheet hssfSheet) {
        if (lastIndex[0] < lastColumn) {
            // Starts at the previous last index, so that column is set once more; later calls size
            // only what lies beyond. Example: lastIndex[0] = 3 and lastColumn = 6 set columns 3 to
            // 6.
            for (int i = Math.max(0, lastIndex[0]); i <= lastColumn; i++) {
                // A non-positive width calls setColumnHidden with exHiddenColumn, so such a column
                // is hidden only when hidden columns are being exported.
                if (columnWidthList.get(i).toFU() <= 0) {
                    hssfSheet.setColumnHidden((short) i, exHiddenColumn);
                } else {
                    // Width is the pixel size at 96 dpi times the configured width factor, cut to
                    // a short; a product above 32767 wraps to a negative value.
                    hssfSheet.setColumnWidth((short) i, (short)(int)(columnWidthList.get(i).toPixD(96) * CustomConfigManager.getInstance().getExcelAdjustWidth()));
                }
            }
            lastIndex[0] = lastColumn;
        }
        // Rows follow the same rule as columns, with the height factor applied to the point value.
        if (lastIndex[1] < lastRow) {
            for (int i = Math.max(0, lastIndex[1]); i <= lastRow; i++) {
                // Creates every row up to lastRow. createHSSFCell later fetches these rows with
                // getRow and relies on them existing. A row already made is kept, since creating
                // it again would drop the cells written on it.
                HSSFRow ahssfRow = hssfSheet.getRow(i);
                if (ahssfRow == null) {
                    ahssfRow = hssfSheet.createRow(i);
                }
                // setZeroHeight(exHiddenRow) collapses the row only when hidden rows are being
                // exported.
                if (rowHeightList.get(i).toFU() <= 0) {
                    ahssfRow.setZeroHeight(exHiddenRow);
                } else {
                    ahssfRow.setHeight((short)(int)(rowHeightList.get(i).toPTValue4Scale2() * CustomConfigManager.getInstance().getExcelAdjustHeight()));
                }
            }
            lastIndex[1] = lastRow;
        }
    }

    /**
     * 处理隐藏行隐藏列和冻结行
     * 到这里列高行宽已经被筛选
     *
     * @param exHiddenRow      是否处理隐藏行
     * @param exHiddenColumn   是否处理隐藏列
     * @param rowHeightList    行高序列
     * @param columnWidthList  列宽序列
     * @param hiddenRowList    被隐藏的行的集合
     * @param hiddenColList    被隐藏的列的集合
     * @param report           ElementCase
     * @param hssfSheet        Sheet
     */
    private void dealHiddenAndFrozen(boolean exHiddenRow, boolean exHiddenColumn,
                                     DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, IntList hiddenRowList,
                                     IntList hiddenColList, ElementCase report, HSSFSheet hssfSheet) {
        // Walks from the end so that removing index i does not shift the indices still to visit;
        // hiddenRowList gets the original indices in descending order.
        if (!exHiddenRow) {
            for (int i = rowHeightList.size() - 1; i >= 0; i--) {
                if (rowHeightList.get(i).equal_zero()) {
                    hiddenRowList.add(i);
                    rowHeightList.remove(i);
                }
            }
        }
        // Same for columns; afterwards position k in columnWidthList is the k-th visible column.
        if (!exHiddenColumn) {
            for (int i = columnWidthList.size() - 1; i >= 0; i--) {
                if (columnWidthList.get(i).equal_zero()) {
                    hiddenColList.add(i);
                    columnWidthList.remove(i);
                }
            }
        }
        /*
         * 冻结处理
         */
        if (report.getReportPageAttr() != null
                && report.getReportPageAttr().getFreezeColumnRow() != null) {
            // The freeze point counts original columns and rows, so one is taken off for each
            // hidden one before it. Example: freezing at column 3 with column 1 hidden gives a
            // split after 2 columns.
            ColumnRow frozenCR = report.getReportPageAttr().getFreezeColumnRow();
            int c = frozenCR.getColumn();
            int r = frozenCR.getRow();
            for (int i = 0; i < frozenCR.getColumn(); i++) {
                if (hiddenColList.contain(i)) {
                    c--;
                }
            }
            // Rows are reduced the same way against hiddenRowList.
            for (int i = 0; i < frozenCR.getRow(); i++) {
                if (hiddenRowList.contain(i)) {
                    r--;
                }
            }
            // createFreezePane takes the number of columns left of the split, then the number of
            // rows above it.
            hssfSheet.createFreezePane(c, r);
        }
    }

    /**
     * 创建HSSFCell
     *
     * @param hssfRow              HSSFRow
     * @param hssfSheet            Sheet
     * @param rowidx               行
     * @param colidx               列
     * @param column               列
     * @param row                  行
     * @param reportIndex          第几个report
     * @param report               哪个report
     * @param patr                 patr
     * @return HSSFCell
     */
    private HSSFCell createHSSFCell(HSSFRow hssfRow, HSSFSheet hssfSheet, int rowidx, int colidx, int column, int row, int reportIndex, ElementCase report, HSSFPatriarch patr) {
        // Rows are created ahead of time by dealLastIndex, so getRow is expected to return one
        // here.
        if (hssfRow == null || hssfRow.getRowNum() != rowidx) {
            hssfRow = hssfSheet.getRow(rowidx);
        }
        // Each call creates a fresh cell; iterateCell calls it once per grid position.
        HSSFCell hssfCell = hssfRow.createCell((short) colidx);
        // Comments attach only at the top-left position of a cell, looked up by its column and row
        // after the hidden shift.
        if (rowidx == row && colidx == column) {
            if (columnRowPostileMaps != null && columnRowPostileMaps[reportIndex] != null) {
                String msg = (String) columnRowPostileMaps[reportIndex].get(ColumnRow.valueOf(column, row));
                if (msg != null) {
                    int toColumn = column;
                    int toRow = row;
                    long sum_h = 0;
                    long sum_w = 0;
                    // 80个字超出 计算宽度
                    for (; toColumn < report.getColumnCount(); toColumn++) {
                        sum_w += report.getColumnWidth(toColumn).getLen();
                        // Example: with every column 1,000,000 long the threshold is 3,048,000,
                        // crossed on the fourth column, so toColumn ends four past column. If the
                        // report ends first, toColumn is the column count.
                        if (sum_w > EX_WIDTH * 38100) {
                            toColumn++;
                            break;
                        }
                    }
                    // 适合120个字 计算高度
                    for (; toRow < report.getRowCount(); toRow++) {
                        sum_h += report.getRowHeight(toRow).getLen();
                        // Height is bounded the same way with the EX_HEIGHT budget.
                        if (sum_h > EX_HEIGHT * 38100) {
                            toRow++;
                            break;
                        }
                    }
                    // The anchor runs from the top-left of the commented cell to the top-left of
                    // toColumn and toRow, with no offsets inside either cell.
                    HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 0, 0,
                            (short) column, row, (short) toColumn, toRow);
                    HSSFComment comment = patr.createComment(anchor);
                    comment.setString(new HSSFRichTextString(msg));
                    // Every comment carries the same fixed author string.
                    comment.setAuthor("FineReport");
                    hssfCell.setCellComment(comment);
                }

            }
        }
        // POI keeps non-Latin text in UTF-16 by itself; it has no encoding to set on the cell.
        return hssfCell;
    }

    /**
     * 处理Excel页面设置
     *
     * @param report      Report
     * @param hssfSheet   Excel中的Sheet
     * @param reportIndex Report的index
     */
    protected void dealWithPageSetting(Report report, HSSFSheet hssfSheet, int reportIndex) {
        ReportSettingsProvider reportSettings = ReportUtils.getReportSettings(report);
        // PaperSettingWrapper is given the preset list, this report index and the report's
        // settings; margins, paper size and orientation are all read from it.
        PaperSettingWrapper ps = new PaperSettingWrapper(paperSettingList, reportIndex, reportSettings);
        HssfSheetWrapper sheetWrapper = new HssfSheetWrapper(hssfSheet);
        dealWithAlignAndMargin(sheetWrapper, reportSettings,ps.getMargin());
        HssfPrintSetupWrapper1 hssfPrintSetup = new HssfPrintSetupWrapper1(hssfSheet.getPrintSetup());
        dealWithPrintSetUp(hssfPrintSetup, ps.getPaperSize(), ps.getOrientation(), reportSettings);

        //页眉页脚
        if (reportSettings.getHeaderHeight().more_than_zero()) {
            HssfHeaderWrapper headerWrapper = new HssfHeaderWrapper(hssfSheet.getHeader());
            applyReportHFHeader(report.getHeader(0), headerWrapper);
        }
        if (reportSettings.getFooterHeight().more_than_zero()) {
            HssfFooterWrapper footerWrapper = new HssfFooterWrapper(hssfSheet.getFooter());
            applyReportHFFooter(report.getFooter(0), footerWrapper);
        }
    }

    /**
     * 处理浮动元素
     *
     * @param report            Report
     * @param patriarch         HSSFPatriarch，在Excel中，浮动元素或其他一些元素的权限信息基本都由它维护
     * @param rowHeightList    行高
     * @param columnWidthList  列宽
     * @param columnLastIndex   列pic锚尾 , UNUSED
     * @param rowLastIndex      行pic锚尾 , UNUSED
     * @param hssfSheet         Excel中的Sheet
     * @param wb                HSSFWorkbook
     */
    private void dealWithFloatElement(ElementCase report, HSSFPatriarch patriarch, DynamicUnitList rowHeightList,
                                      DynamicUnitList columnWidthList, int columnLastIndex, int rowLastIndex, HSSFSheet hssfSheet, HSSFWorkbook wb) {
        // Each float element is anchored through locateFloatElementInExcel, then dispatched by
        // value type: shapes first, then images, then charts, with any other value becoming a text
        // box.
        Iterator flotIt = report.floatIterator();
        while (flotIt.hasNext()) {
            FloatElement floatElement = (FloatElement) flotIt.next();
            Object value = floatElement.getValue();
            POIPictureLocation picLoc = locateFloatElementInExcel(floatElement, rowHeightList, columnWidthList, report, value);
            HSSFClientAnchor hssfClientAnchor = new HSSFClientAnchor(picLoc.getFirst_cell_x(), picLoc.getFirst_cell_y(),
                    picLoc.getSecond_cell_x(), picLoc.getSecond_cell_y(),
                    picLoc.getFirst_cell_col(), picLoc.getFirst_cell_row(),
                    picLoc.getSecond_cell_col(), picLoc.getSecond_cell_row());
            Style style = floatElement.getStyle();
            style = style == null ? Style.DEFAULT_STYLE : style;
            // Pixel sizes at 96 dpi are used to render images and charts at the element's size.
            int width = floatElement.getWidth().toPixI(96);
            int height = floatElement.getHeight().toPixI(96);
            // A formula is replaced by its result before the type checks, so a formula yielding an
            // image is drawn as an image.
            if (value instanceof Formula) {
                value = ((Formula) value).getResult();
            }
            if (value instanceof ShapePainter) {
                dealWithShapePainter(value, patriarch, hssfClientAnchor, hssfSheet, wb, style);
                continue;
            }
            //如果是图片 需要按样式布局
            if (value instanceof Image) {
                BufferedImage buffImg = GraphHelper.createBufferedImageFromImageWithLayout(
                        (Image) value, width, height, style);
                dealWithBufferImage(value, hssfClientAnchor, patriarch, wb, style, width, height, buffImg);
                continue;

            }
            if (value instanceof BaseChartPainter) {
                BufferedImage buffImg = ((BaseChartPainter) value).toFloatImage(width, height, 96);
                dealWithBufferImage(value, hssfClientAnchor, patriarch, wb, style, width, height, buffImg);
                continue;
            }

            // Anything not matched above, null included, goes to a text box holding its string
            // form.
            dealWithTextBox(value, patriarch, hssfClientAnchor, wb, style);
        }
    }

    @Override
    protected int getFloatLeftMax( double columnWidth){
        // The width is ignored: HSSF anchors measure the x offset within a cell on a fixed 0 to
        // 1023 scale whatever the column width.
        return 1023;
    }

    @Override
    protected int getFloatTopMax(double rowHeight){
        // Likewise the y offset within a row uses a fixed 0 to 255 scale.
        return 255;
    }

    private void dealWithBufferImage(Object value, HSSFClientAnchor hssfClientAnchor, HSSFPatriarch patriarch,
                                     HSSFWorkbook wb, Style style, int width, int height, BufferedImage buffImg) {
        // Wraps the raw POI objects so the shared base-class routine can embed the picture.
        dealWithBufferImage(value, new HssfClientAnchorWrapper(hssfClientAnchor), new HssfPatriarchWrapper(patriarch),
                style, width, height, buffImg, new HssfWorkbookWrapper(wb));
    }

    private void dealWithTextBox(Object value, HSSFPatriarch patriarch, HSSFClientAnchor hssfClientAnchor,
                                 HSSFWorkbook wb, Style style) { 
        String text = Utils.objectToString(value);
        HSSFTextbox textbox1 = patriarch.createTextbox(hssfClientAnchor);
        // Fill defaults to white; a ColorBackground replaces it, and a ColorBackground with a null
        // color leaves the box with no fill set.
        Color fillColor = Color.white;
        Background background = style.getBackground();
        if (background != null && background instanceof ColorBackground) {
            fillColor = ((ColorBackground)background).getColor();
        }
        if (fillColor != null) {
            textbox1.setFillColor(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue());
        }
        // The left border width alone sets the box's line style.
        textbox1.setLineStyle(style.getBorderLeftWidth());
        textbox1.setVerticalAlignment(changeAlignment(style.getVerticalAlignment()));
        textbox1.setHorizontalAlignment(changeAlignment(style.getHorizontalAlignment()));
        HSSFRichTextString hssfRichTextString = new HSSFRichTextString(text);
        // The whole string gets one font built from the style, so a text box never shows mixed
        // fonts.
        hssfRichTextString.applyFont(createFont(wb, style.getFRFont()));
        textbox1.setString(hssfRichTextString);
    }

    private void dealWithShapePainter(Object value, HSSFPatriarch patriarch, HSSFClientAnchor hssfClientAnchor,
                                      HSSFSheet hssfSheet, HSSFWorkbook wb, Style style) {
        ShapePainter shapePainter = (ShapePainter) value;
        HSSFShapeGroup group = patriarch.createGroup(hssfClientAnchor);
        // Points per unit of group height, so EscherGraphics can scale between points and the
        // group's coordinates. Example: an anchor 30 points tall over a group spanning 300 units
        // gives 0.1.
        float verticalPointsPerPixel = hssfClientAnchor.getAnchorHeightInPoints(hssfSheet) / (Math.abs(group.getY2() - group.getY1()));
        EscherGraphics g = new EscherGraphics(group, wb, Color.black, verticalPointsPerPixel);
        EscherGraphics2d g2d = new EscherGraphics2d(g);
        //开启抗锯齿
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);    // ANTIALIAS ON
        // Lines use the font color; ovals and any other shape are filled with the background paint
        // and then outlined in the font color.
        if (shapePainter instanceof LineShapePainter) {
            LineShapePainter lineShapePainter = (LineShapePainter) shapePainter;
            g2d.setPaint(style.getFRFont().getForeground());
            // A positive arrow runs from bottom-left to top-right of the group; otherwise the line
            // goes from top-left to bottom-right.
            if (lineShapePainter.isPositiveArrow()) {
                g2d.drawLine(group.getX1(), group.getY2(), group.getX2(), group.getY1());
            } else {
                g2d.drawLine(group.getX1(), group.getY1(), group.getX2(), group.getY2());
            }
        } else if (shapePainter instanceof OvalShapePainter) {
            applyBackgroundToGraphic2d(g2d, style.getBackground());
            g2d.fillOval(group.getX1(), group.getY1(), group.getX2() - group.getX1(), group.getY2() - group.getY1());
            g2d.setPaint(style.getFRFont().getForeground());
            g2d.drawOval(group.getX1(), group.getY1(), group.getX2() - group.getX1(), group.getY2() - group.getY1());
        } else {
            applyBackgroundToGraphic2d(g2d, style.getBackground());
            g2d.fillRect(group.getX1(), group.getY1(), group.getX2() - group.getX1(), group.getY2() - group.getY1());
            g2d.setPaint(style.getFRFont().getForeground());
            g2d.drawRect(group.getX1(), group.getY1(), group.getX2() - group.getX1(), group.getY2() - group.getY1());
        }

        g2d.dispose();
    }

    // 将报表的对齐方式转换为文本框的对齐值: 0 -> 2, 3/4 -> 3, 其他 -> 1
    private short changeAlignment(int align) {
        // Used for both vertical and horizontal alignment in dealWithTextBox, so the one mapping
        // serves both.
        if (align == 0) {
            return 2;
        } else if (align == 3 || align == 4) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * 处理单元格的值, Excel只设置值不设页面大小
     *
     * @param cellElement              CellElement
     * @param hssfCellList              需要设置公式的cell的集合
     * @param hssfCell                  HSSFCell
     * @param eea                       ExcelExportAttr
     * @param cal                       Calculator
     * @param hssfCellFormulaList        需要设置公式的cell对应的公式的集合
     * @param cellGUIAttr               CellGUIAttr
     * @param wb                        WorkBook
     * @param rowHeightList             行高
     * @param columnWidthList           列宽
     * @param column                    列
     * @param row                       行
     * @param columnSpan                合并列数
     * @param rowSpan                   合并行数
     * @param patriarch                 整个Sheet页的上一结构
     */
    private void dealWithValue(CellElement cellElement, List hssfCellList, HSSFCell hssfCell,
                               ExcelExportAttr eea,  Calculator cal, List hssfCellFormulaList,
                               CellGUIAttr cellGUIAttr, HSSFWorkbook wb, DynamicUnitList rowHeightList,
                               DynamicUnitList columnWidthList, int column, int row, int columnSpan,
                               int rowSpan, HSSFPatriarch patriarch) {
        // Evaluation comes first because it may register formula cells; the type dispatch that
        // follows decides how the cell stores the value.
        Style style = cellElement.getStyle();
        boolean exHiddenRow = eea.isExportHidedRow();
        boolean exHiddenColumn = eea.isExportHidedColumn();
        Object value = evalCellValue(cellElement, exHiddenRow, exHiddenColumn, hssfCellList,
                new HssfCellWrapper(hssfCell), cal, style, hssfCellFormulaList, cellGUIAttr, rowHeightList,
                columnWidthList, column, row, columnSpan, rowSpan, new HssfWorkbookWrapper(wb));
        Format cFormat = style.getFormat();
        // The cell style is built from the unchanged style before the value is written, and
        // applied at the end only where no branch has set its own.
        HSSFCellStyle cellStyle = createHSSFCellStyle(wb, style);
        value = checkNumberFormat(cFormat, value);

        // Values still formulas after evaluation go to dealDateFormula, which gives now() and
        // today() date styles.
        if (value instanceof Formula) {
            dealDateFormula(hssfCell, value, wb,cellStyle,style);
        } else if (value instanceof Number) {
            dealWithNumberValue(value, hssfCell);
        } else if (value instanceof Boolean) {
            hssfCell.setCellType(HSSFCell.CELL_TYPE_BOOLEAN);
            hssfCell.setCellValue(((Boolean) value).booleanValue());
        } else if (value instanceof Painter || value instanceof Image) {
            dealWithImageValue(value, column, row, columnSpan, rowSpan, rowHeightList, columnWidthList, style, patriarch, wb);
        } else if (value instanceof HSSFRichTextString) {
            hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
            hssfCell.setCellValue((HSSFRichTextString) value);
        } else if (value instanceof Date) {
            dealWithDateValue(value, hssfCell, style, wb);
        } else {
            // Everything else goes through its text form, which may become a formula, a number
            // under a number format, or plain text.
            dealWithOtherValue(value, rowHeightList, columnWidthList, cFormat, exHiddenRow, exHiddenColumn, hssfCell, hssfCellList, cal, hssfCellFormulaList);
        }
        /*
         * 以"--"开头的字符串按文本格式处理
         */
        if (hssfCell.getCellType() == HSSFCell.CELL_TYPE_STRING
                && hssfCell.getStringCellValue().startsWith("--")) {
            style.deriveFormat(TextFormat.getInstance());
        }

        /*
         * 判断是否打印背景，如果不打印背景，就去掉单元格的背景
         */
        if (!cellGUIAttr.isPrintBackground()) {
            Style none_bg = style.deriveBackground(null);
            hssfCell.setCellStyle(createHSSFCellStyle(wb, none_bg));
        } else if (!(value instanceof Date) && !(value instanceof Formula)) {
            hssfCell.setCellStyle(cellStyle);
        }
    }

    @Override
    protected Object evalFormulaValue(Object value, boolean exHiddenRow, boolean exHiddenColumn, List hssfCellList, POICellAction hssfCell, Calculator cal, List hssfCellFormulaList) {
        // Unwraps the POI cell so the HSSF routine can record it in the formula lists.
        return dealWithFormulaValue(value, exHiddenRow, exHiddenColumn, hssfCellList, (HSSFCell)hssfCell.getCell(), cal, hssfCellFormulaList);
    }

    private Object dealWithFormulaValue(Object value, boolean exHiddenRow, boolean exHiddenColumn, List hssfCellList, HSSFCell hssfCell, Calculator cal, List hssfCellFormulaList) {
        Formula formula = (Formula) value;
        // Only result formulas marked to be kept stay formulas in Excel; all others collapse to
        // their computed result.
        if (formula.isReserveInResult() && formula instanceof ResultFormula) {
            String content = formula.getContent();
            // Formula text is re-expressed through the calculator whenever hidden rows or hidden
            // columns are left out, since the sheet then has fewer rows or columns than the
            // report.
            boolean needReExFormula = !exHiddenRow || !exHiddenColumn;
            content = dealWithSumFormula(content, value, formula, needReExFormula);

            if (content != null) {
                // POI takes formula text without a leading =, so it is stripped. Example:
                // =SUM(A1:A3) becomes SUM(A1:A3).
                if (content.startsWith("=")) {
                    content = content.substring(1);
                }
                // The cell is listed before its formula text is known; every path below appends
                // exactly one formula entry, keeping the lists paired.
                hssfCellList.add(hssfCell);
                if (needReExFormula && StringUtils.isNotBlank(content)) {
                    try {
                        String c = cal.exStatement(null, content);
                        // A null result or any exception stores FORMULA_ERROR in place of the
                        // formula.
                        hssfCellFormulaList.add(c == null ? FORMULA_ERROR : c);
                    } catch (Exception e) {
                        hssfCellFormulaList.add(FORMULA_ERROR);
                    }
                } else {
                    hssfCellFormulaList.add(content);
                }
            }
        } else {
            value = formula.getResult();
        }
        return value;
    }

    /**
     * 处理单元格的图片值
     *
     * @param value                 值
     * @param column                列数
     * @param row                   行数
     * @param columnSpan            列合并
     * @param rowSpan               行合并
     * @param rowHeightList         行高
     * @param columnWidthList       列宽
     * @param style                 Style
     * @param patriarch             patriarch
     * @param wb                    wb
     */
    private void dealWithImageValue(Object value, int column, int row, int columnSpan, int rowSpan,
                                    DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, Style style, HSSFPatriarch patriarch, HSSFWorkbook wb) {
        HSSFClientAnchor hssfClientAnchor = new HSSFClientAnchor(
                0, 0, 0, 0, (short) column, row, (short) (column + columnSpan), row + rowSpan);
        if (value != null) {
            hssfClientAnchor.setAnchorType(2);
            // 处理单元格中的image, 画在bufferedImage上,再附到excel中
            // 为了获得图片大小, 减去style
            int width = columnWidthList.getRangeValue(column, column + columnSpan).toPixI(96);
            int height = rowHeightList.getRangeValue(row, row + rowSpan).toPixI(96);
            BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(width + 1, height + 1, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = bufferedImage.createGraphics();
            // Painting starts inside the left and top borders, and the paint area shrinks by those
            // widths, so the content does not cover the border.
            g2d.translate(style.getBorderLeftWidth(), style.getBorderTopWidth());
            Style.paintContent(g2d, value, style, width - style.getBorderLeftWidth(),
                    height - style.getBorderTopWidth(), 96);
            bufferedImage.flush();
            g2d.dispose();

            try {
                // An IOException while storing the picture is logged and the cell is left without
                // it.
                int picIndex = loadPicture(bufferedImage, new HssfWorkbookWrapper(wb));
                patriarch.createPicture(hssfClientAnchor, picIndex);
            } catch (IOException e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }
    }


    /**
     * 处理全部类型值
     *
     * @param value                 值
     * @param rowHeightList         行高
     * @param columnWidthList       列宽
     * @param cFormat               Format
     * @param exHiddenRow           是否导出隐藏行
     * @param exHiddenColumn        是否导出隐藏列
     * @param hssfCell              HSSFCell
     * @param hssfCellList          List
     * @param cal                   Calculator
     * @param hssfCellFormulaList   List
     */
    private void dealWithOtherValue(Object value, DynamicUnitList rowHeightList,
                                    DynamicUnitList columnWidthList, Format cFormat, boolean exHiddenRow,
                                    boolean exHiddenColumn, HSSFCell hssfCell, List hssfCellList,
                                    Calculator cal, List hssfCellFormulaList) {
        // valueToText applies the cell's format first; a null result leaves the cell untouched.
        String text = Style.valueToText(value, cFormat);
        if (text != null) {
            // Text starting with = is treated as a formula and handled like a kept result formula:
            // the cell is listed now and its formula text set after export.
            if (text.startsWith("=")) {
                String content2 = text.substring(1);
                hssfCellList.add(hssfCell);
                if ((!exHiddenRow || !exHiddenColumn) && StringUtils.isNotBlank(content2)) {
                    try {
                        String c = cal.exStatement(null, content2);
                        hssfCellFormulaList.add(c == null ? FORMULA_ERROR : c);
                    } catch (Exception e) {
                        hssfCellFormulaList.add(FORMULA_ERROR);
                    }
                } else {
                    hssfCellFormulaList.add(content2);
                }
            } else {
                // Empty text writes nothing, so the cell stays blank with only its style.
                if (text.length() > 0) {
                    text = replaceNewLineChar(text);
                    // Under a number format the text is parsed back to a double so Excel stores a
                    // number; text that will not parse, such as 1,234, is stored as a string.
                    if (cFormat instanceof NumberFormat) {
                        try {
                            hssfCell.setCellValue(Double.parseDouble(text));
                            hssfCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                        } catch (NumberFormatException numberFormatException) {
                            hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
                            hssfCell.setCellValue(text);
                        }
                    } else {
                        hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        hssfCell.setCellValue(text);
                    }
                }
            }
        }
    }


    /**
     * 处理数字类型的值
     *
     * @param value     值
     * @param hssfCell  HSSFCell
     */
    private void dealWithNumberValue(Object value, HSSFCell hssfCell) {
        // Excel cells hold no infinite values, which is why such numbers are stored as the text
        // from checkInfinity.
        String checkInfinity = StableUtils.checkInfinity(value);//检测数值中是否有无穷大、非法的说法  有则替换成相应的字符串
        if (StringUtils.isNotEmpty(checkInfinity)) {
            hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
            //如果有则直接将其替换成字符串
            hssfCell.setCellValue(checkInfinity);
        } else {
            hssfCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            // Every other Number is stored as a double, so long values above 2^53 lose precision.
            hssfCell.setCellValue(((Number) value).doubleValue());
        }
    }

    /**
     * 处理日期类型的数据
     *
     * @param value     值
     * @param hssfCell  HSSFCell
     * @param style     Style
     * @param wb        WorkBook
     */
    private void dealWithDateValue(Object value, HSSFCell hssfCell, Style style, HSSFWorkbook wb) {
        // With no format on the style, DATEFORMAT2 is used so Excel shows a date rather than the
        // raw serial number.
        hssfCell.setCellValue((Date) value);
        Format format = (style.getFormat() == null ? DateUtils.DATEFORMAT2 : style.getFormat());
        HSSFCellStyle cs = createHSSFCellStyle(wb, style.deriveFormat(format));
        hssfCell.setCellStyle(cs);
    }

    /**
     * Excel相关的CellStyle
     *
     * @param wb             HSSFWorkbook
     * @param hssfCellStyle  HSSFCellStyle
     * @param style          Style
     */
    private void executeHSSFCellStyle(HSSFWorkbook wb, HSSFCellStyle hssfCellStyle, Style style) {
        // The shared base routine runs first; the HSSF part then maps border colors and the fill
        // through the workbook palette.
        executeCellStyle(new HssfWorkbookWrapper(wb), new HssfCellStyleWrapper(hssfCellStyle), style);
        //对边框进行最近颜色查找
        hssfCellStyle.setTopBorderColor(getNearestColor(wb, style.getBorderTopColor()));
        hssfCellStyle.setLeftBorderColor(getNearestColor(wb, style.getBorderLeftColor()));
        hssfCellStyle.setBottomBorderColor(getNearestColor(wb, style.getBorderBottomColor()));
        hssfCellStyle.setRightBorderColor(getNearestColor(wb, style.getBorderRightColor()));

        Background background = style.getBackground();
        if (background != null) {
            if (background instanceof ColorBackground) {
                ColorBackground colorBackground = (ColorBackground) background;
                // A ColorBackground without a color is filled white.
                if (colorBackground.getColor() == null) {
                    colorBackground = ColorBackground.getInstance(Color.WHITE);
                }
                hssfCellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
                hssfCellStyle.setFillForegroundColor(getNearestColor(wb, colorBackground.getColor()));
                hssfCellStyle.setFillBackgroundColor(getNearestColor(wb, colorBackground.getColor()));
            } else if (background instanceof PatternBackground) {
                PatternBackground patternBackground = (PatternBackground) background;
                // Pattern fills use a fixed pattern index, with the pattern's background and
                // foreground colors mapped to the palette.
                hssfCellStyle.setFillPattern((short) 16);
                hssfCellStyle.setFillBackgroundColor(getNearestColor(wb, patternBackground.getBackground()));
                hssfCellStyle.setFillForegroundColor(getNearestColor(wb, patternBackground.getForeground()));
            } else {
                // Other background kinds are not turned into an xls fill; an error is logged and
                // the cell gets no fill.
                FRContext.getLogger().error(Inter.getLocText("FR-Engine-NS_export_excelCellBg"));
            }
        }
    }


    /**
     * 按日期公式处理Excel单元格
     *
     * @param hssfCell         HSSFCell
     * @param value            值
     * @param wb               HSSFWorkbook
     * @param cellStyle        HSSFCellStyle
     */
    private void dealDateFormula(HSSFCell hssfCell, Object value,
            HSSFWorkbook wb, HSSFCellStyle cellStyle, Style style) {
        // The cell is marked as a formula cell in every branch, even when no formula text is set
        // here.
        hssfCell.setCellType(HSSFCell.CELL_TYPE_FORMULA);
        //这里处理一下时间函数
        String content = ((Formula) value).getContent();
        // The check ignores case but needs the exact text with its leading =, so = now() with a
        // space does not match.
        if (content.equalsIgnoreCase("=now()")) {
            //公式时间函数对应Excel的时间格式
            hssfCell.setCellFormula("now()");
            // now() gets a date-time format and today() a date-only format, so Excel shows what
            // each function returns.
            HSSFCellStyle new_style = createHSSFCellStyle(wb, style.deriveFormat(DateUtils.DATETIMEFORMAT2));
            hssfCell.setCellStyle(new_style);

        } else if (content.equalsIgnoreCase("=today()")) {
            hssfCell.setCellFormula("today()");
            HSSFCellStyle new_style = createHSSFCellStyle(wb, style.deriveFormat(DateUtils.DATEFORMAT2));
            hssfCell.setCellStyle(new_style);
        } else {
            //非时间函数 采用给定的格式
            hssfCell.setCellStyle(cellStyle);
        }
    }

    /**
     * 添加调色板,查找最接近这color的
     *
     * @param wb WorkBook
     * @param awtColor color
     */

    private short getNearestColor(HSSFWorkbook wb, Color awtColor) {
        // A null color maps to white.
        if (awtColor == null) {
            awtColor = Color.WHITE;
        }
        HSSFPalette hssfPalette = wb.getCustomPalette();
        // findColor looks for an exact RGB match in the workbook palette.
        HSSFColor hssfColor = hssfPalette.findColor((byte) (awtColor.getRed()),
                (byte) (awtColor.getGreen()), (byte) (awtColor.getBlue()));
        // A match at an index above colorIndex lies in a slot not yet claimed, which a later new
        // color would overwrite, so the color is written into the next claimed slot instead and
        // colorIndex moves there.
        if (hssfColor == null || hssfColor.getIndex() > colorIndex) {
            colorIndex++;
            hssfPalette.setColorAtIndex(colorIndex, (byte)awtColor.getRed(), (byte)awtColor.getGreen(), (byte)awtColor.getBlue());
            // The palette is searched again so the returned index is one findColor gives for this
            // RGB.
            hssfColor = hssfPalette.findColor((byte) (awtColor.getRed()),
                    (byte) (awtColor.getGreen()), (byte) (awtColor.getBlue()));

        }
        return hssfColor.getIndex();
    }

    /**
     * 多套一层，缓存已创建的CellStyle，避免重复创建多个
     */
    private HSSFCellStyle createHSSFCellStyle(HSSFWorkbook wb, Style style) {
        //空也是一种Style
        if (style == null) {
            // The null-style case is cached apart from the hash, built once per export from
            // DEFAULT_STYLE.
            if (defaultHSSFCellStyle == null) {
                defaultHSSFCellStyle = wb.createCellStyle();
                executeHSSFCellStyle(wb, defaultHSSFCellStyle, Style.DEFAULT_STYLE);
            }
            return defaultHSSFCellStyle;
        } else {
            // The adjusted style is the one used as cache key, so styles that differ only before
            // adjustment can share one workbook style.
            style = adjustProperFontSize(style);
            HSSFCellStyle hssfCellStyle = null;
            // Keys are compared with ComparatorUtils.equals one by one, so each lookup scans every
            // cached style.
            Enumeration keys = hssfCellStyleHash.keys();
            while (keys.hasMoreElements()) {
                Object nextObj = keys.nextElement();
                if (ComparatorUtils.equals(style, nextObj)) {
                    hssfCellStyle = (HSSFCellStyle) hssfCellStyleHash.get(nextObj);
                    break;
                }
            }
            if (hssfCellStyle == null) {
                hssfCellStyle = wb.createCellStyle();
                executeHSSFCellStyle(wb, hssfCellStyle, style);
                // Each distinct style thus creates one workbook style per export, and equal styles
                // reuse it.
                hssfCellStyleHash.put(style, hssfCellStyle);
            }
            // 右对齐时按右padding缩进, 其他按左padding缩进
            if (style.getHorizontalAlignment() == 4) {
                int paddingRight = (style.getPaddingRight() <= 2) ? 0 : style.getPaddingRight() / 27;
                hssfCellStyle.setIndention((short) paddingRight);
            } else {
                int paddingLeft = (style.getPaddingLeft() <= 2) ? 0 : style.getPaddingLeft() / 27;
                hssfCellStyle.setIndention((short) paddingLeft);
            }
            return hssfCellStyle;
        }
    }


    /**
     * 该Style下的URotation
     * @param style Style
     * @return Vertical rotation
     */
    @Override
    protected short getRotation(Style style) {
        int rotation = style.getRotation();
        // Example: 45 and -90 pass through; 120 or -100 become 0, the unrotated value.
        if (rotation > V_ROTATION || rotation < -V_ROTATION) {
            rotation = 0;
        }
        return (short) rotation;
    }

    /**
     * 重新从Font创建Font
     * @param font  frfont
     * @return  a new frfont
     */
    @Override
    protected POIFontAction createFont(POIWorkbookAction wbWrapper, Font font) {
        // Bridges the wrapper API used by the base class to the HSSF font builder below.
        return new HssfFontWrapper(createFont((HSSFWorkbook)wbWrapper.getWorkbook(), font));
    }

    private HSSFFont createFont(HSSFWorkbook wb, Font font) {
        // A null font gives null instead of a workbook font.
        if (font == null) {
            return null;
        }
        // The basic font comes from the shared createSimpleFont; an FRFont then also gets its
        // foreground mapped to the palette and its further attributes applied.
        HSSFFont hssfFont = createSimpleHSSFFont(wb, new JavaFontAdapter(font), font.getName());
        if (font instanceof FRFont) {
            FRFont frFont = (FRFont) font;
            Color foreground = frFont.getForeground();
            hssfFont.setColor(getNearestColor(wb, foreground));
            createComplexFont4FR(frFont, new HssfFontWrapper(hssfFont));
        }
        return hssfFont;
    }

    private HSSFDataFormat getHSSFDataFormat(HSSFWorkbook wb) {
        // Returns the field if set, otherwise the workbook's data format.
        return format == null ? wb.createDataFormat() : format;
    }

    @Override
    protected short getFormat(POIWorkbookAction wb, String pattern) {
        // Turns a format pattern into the workbook's format index, adding the pattern if the
        // workbook lacks it.
        return getHSSFDataFormat((HSSFWorkbook) wb.getWorkbook()).getFormat(pattern);
    }

    /**
     * 根据Background设置g2d的画笔颜色
     *
     * @param g2d        g2d
     * @param background Background
     */

    private void applyBackgroundToGraphic2d(EscherGraphics2d g2d, Background background) {
        if (background == null) {
            // A null background clears the paint.
            g2d.setPaint(null);
        } else if (background instanceof ColorBackground) {
            ColorBackground colorBackground = (ColorBackground) background;
            g2d.setPaint(colorBackground.getColor());
        } else {
            // 目前Excel中只有背景覆盖功能, 图案填充都是通通变白
            g2d.setPaint(Color.white);
        }
    }

    @Override
    protected POIRichStringAction<HSSFRichTextString> initRichString(String content) {
        // Wraps a new HSSF rich string so the shared base code can style it.
        return new HssfRichStringWrapper(new HSSFRichTextString(content));
    }

    private HSSFFont createSimpleHSSFFont(HSSFWorkbook wb, FontAdapter textFontAdapter, String cellFontName) {
        // Builds the font through the shared routine with an empty HSSF wrapper and returns the
        // HSSF font held inside it.
        return (HSSFFont)createSimpleFont(new HssfWorkbookWrapper(wb), textFontAdapter, new HssfFontWrapper(), cellFontName).getFont();
    }

}
