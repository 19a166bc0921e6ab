/*
 * Writes a report result book into an Excel 2007 (XLSX) workbook with Apache POI, turning each
 * report into one or more sheets of cells, merged regions, pictures, text boxes and comments.
 * `export` resets the per-workbook caches and builds the workbook, then hands each report to
 * `innerExportReports`, which cuts it into blocks that fit the sheet size limits. Each block's
 * cells go through `iteratorCell`, which creates the rows and cells, sets sizes and styles, and
 * writes values. Cells whose formulas are kept are collected in two parallel lists and only get
 * their formula text after every sheet is built. Cell styles and fonts are cached in hash tables
 * shared with the superclass, so one export must finish before the next starts on the same
 * instance.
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
import com.fr.performance.PerformanceManager;
import com.fr.performance.status.ReportStatus;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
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
import java.awt.Font;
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
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFTextBox;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextAnchoringType;

public class Excel2007Exporter extends AbstractExcelExporter {
	/**
	 * Style used for cells whose `Style` is null; it belongs to one workbook, so `export` clears
	 * it and `createXSSFCellStyle` rebuilds it lazily.
	 */
	private XSSFCellStyle defaultXSSFCellStyle = null;
	private XSSFDataFormat format = null;

	public Excel2007Exporter() {
		this(null);
	}

	/**
	 * The paper setting list may be null, as the no-argument constructor passes;
	 * `PaperSettingWrapper` receives it along with the report index.
	 */
	public Excel2007Exporter(List<PaperSettingProvider> paperSettingList) {
		this.paperSettingList = paperSettingList;
	}

	public void export(OutputStream out, ResultWorkBook book) throws Exception {
		export(out, book, false);
	}

	/**
	 * The style, font and format caches are reset before each run because their entries belong to
	 * the previous workbook. A password on the book is only logged as an error and never applied.
	 * The finally block sets the session status to complete even when writing throws.
	 */
	public void export(OutputStream out, ResultWorkBook book, boolean reUse) throws Exception {
		try {
			if (book == null) {
				throw new Exception("Report can not be null!");
			}
			PerformanceManager.getRuntimeMonitor().setCurrentSessionStatus(ReportStatus.EXPORT_EXCEL_2007);

			List reportList = new ArrayList();
			defaultXSSFCellStyle = null;
			hssfFontHash.clear();
			hssfCellStyleHash.clear();
			format = null;
			XSSFWorkbook xssfWorkbook = new XSSFWorkbook();
			setDefaultFont(new XssfWorkbookWrapper(xssfWorkbook));
			// Parallel lists: entry i of the formula list is the formula text for cell i, so every
			// add to one list is matched by exactly one add to the other.
			List<XSSFCell> xssfCellList = new ArrayList<XSSFCell>();
			List<String> xssfCellFormulaList = new ArrayList<String>();
			exportBook(book, new XssfWorkbookWrapper(xssfWorkbook), xssfCellList, xssfCellFormulaList, reportList, reUse);
			// Formulas are written only after every sheet exists, in the order their cells were
			// collected.
			dealWithFormula(xssfCellList, xssfCellFormulaList);
			if (StringUtils.isNotEmpty(getPassword(book))) {
				FRContext.getLogger().error(Inter.getLocText("FR-Engine_Excel2007-not-support-pwd"));
			}
			xssfWorkbook.write(out);
			out.flush();
		}
		finally {
			PerformanceManager.getRuntimeMonitor().setCurrentSessionStatus(ReportStatus.COMPLETE);
		}


	}

	/**
	 * Relies on both lists having the same length; a formula list shorter than the cell list would
	 * throw here.
	 */
	private void dealWithFormula(List<XSSFCell> xssfCellList, List<String> xssfCellFormulaList) {
		int len = xssfCellList.size();
		for (int i = 0; i < len; i++) {
			XSSFCell xssfCell = xssfCellList.get(i);
			dealWithFormula(new XssfCellWrapper(xssfCell), xssfCellFormulaList.get(i));
		}
	}


	/**
	 * Splits a report larger than the sheet limits into blocks, walking down the rows of each
	 * column band before moving right. Only the first block keeps the plain report name; later
	 * ones get "_2", "_3" and so on. For example, a report one column band wide with twice the row
	 * limit plus one row yields three sheets: name, name_2, name_3. A failing block is logged and
	 * skipped, so the remaining blocks are still exported.
	 */
	protected void innerExportReports(ResultECReport innerReport, ResultWorkBook book, POIWorkbookAction xssfWorkbook, List xssfCellList, List<String> xssfCellFormulaList, List<Report> reportList, int index) {
		int columnCount = innerReport.getColumnCount();
		int rowCount = innerReport.getRowCount();
		Point offset = new Point(0, 0);
		int c = 1;
		while (offset.x < columnCount) {
			offset.y = 0;
			while (offset.y < rowCount) {
				try {
					innerExportReport(new ExcelExporterReport(innerReport, offset.x, offset.y, Math.min(columnCount - offset.x, ExportConstants.MAX_COLS_2007), Math.min(rowCount - offset.y, ExportConstants.MAX_ROWS_2007)),
							book.getReportExportAttr(), book.getReportName(index) + (c == 1 ? "" : ("_" + c)), (XSSFWorkbook) xssfWorkbook.getWorkbook(), xssfCellList, xssfCellFormulaList, index);
				}
				catch (Exception e) {
					FRContext.getLogger().error(e.getMessage());
				}
				offset.y += ExportConstants.MAX_ROWS_2007;
				c++;
			}
			offset.x += ExportConstants.MAX_COLS_2007;
		}
	}

	/**
	 * A missing export attribute, or a missing Excel part of it, falls back to default settings.
	 * Protection is applied only when a non-empty protection word is set.
	 */
	protected void innerExportReport(Report report, ReportExportAttr exportAttr, String sheetName, XSSFWorkbook wb, List xssfCellList, List xssfCellFormulaList, int reportIndex) throws Exception {
		ExcelExportAttr eea = exportAttr == null || exportAttr.getExcelExportAttr() == null ? new ExcelExportAttr() : exportAttr.getExcelExportAttr();
		XSSFSheet xssfSheet = wb.createSheet();
		if (StringUtils.isNotEmpty(eea.getProtectedWord())) {
			xssfSheet.protectSheet(eea.getProtectedWord());
		}
		setSheetName(new XssfWorkbookWrapper(wb), sheetName);
		iterateReport((ElementCase) report, xssfSheet, wb, xssfCellList, xssfCellFormulaList, eea, reportIndex);
	}


	protected void dealECReportAndBlockPageSetting(ElementCase report, XSSFSheet xssfSheet, int reportIndex) {
		dealWithPageSetting((Report) report, xssfSheet, reportIndex);
	}


	/**
	 * When hidden rows are not exported, zero-height rows are removed from the height list and
	 * their original indices recorded. The same applies to zero-width columns. The loops run
	 * backwards so removing index i never shifts an index still to be checked. The freeze point
	 * then moves back by one for each hidden row or column before it: a freeze at column 3 with
	 * column 1 hidden becomes column 2.
	 */
	private void dealHid(ElementCase report, XSSFSheet xssfSheet, IntList hiddenRowList, IntList hiddenColList, DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, boolean exHiddenRow, boolean exHiddenColumn) {

		if (!exHiddenRow) {
			for (int i = rowHeightList.size() - 1; i >= 0; i--) {
				if (rowHeightList.get(i).equal_zero()) {
					hiddenRowList.add(i);
					rowHeightList.remove(i);
				}
			}
		}
		if (!exHiddenColumn) {
			for (int i = columnWidthList.size() - 1; i >= 0; i--) {
				if (columnWidthList.get(i).equal_zero()) {
					hiddenColList.add(i);
					columnWidthList.remove(i);
				}
			}
		}
		if (report.getReportPageAttr() != null && report.getReportPageAttr().getFreezeColumnRow() != null) {
			ColumnRow frozenCR = report.getReportPageAttr().getFreezeColumnRow();
			int c = frozenCR.getColumn();
			int r = frozenCR.getRow();
			for (int i = 0; i < frozenCR.getColumn(); i++) {
				if (hiddenColList.contain(i)) {
					c--;
				}
			}
			for (int i = 0; i < frozenCR.getRow(); i++) {
				if (hiddenRowList.contain(i)) {
					r--;
				}
			}
			xssfSheet.createFreezePane(c, r);

		}
	}

	/**
	 * Page setting and hidden row and column handling must come first, because the cell loop reads
	 * the shrunk size lists and the hidden index lists. Floating elements are drawn last, on the
	 * same drawing as the cell pictures.
	 */
	private void iterateReport(ElementCase report, XSSFSheet xssfSheet,
							   XSSFWorkbook wb, List xssfCellList, List xssfCellFormulaList, ExcelExportAttr eea, int reportIndex) throws Exception {
		dealECReportAndBlockPageSetting(report, xssfSheet, reportIndex);
		xssfSheet.setDefaultColumnWidth(9);
		Iterator ceIt = report.cellIterator();
		DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(report);
		DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(report);
		IntList hiddenRowList = new IntList();
		IntList hiddenColList = new IntList();
		boolean exHiddenRow = eea.isExportHidedRow();
		boolean exHiddenColumn = eea.isExportHidedColumn();
		dealHid(report, xssfSheet, hiddenRowList, hiddenColList, rowHeightList, columnWidthList, exHiddenRow, exHiddenColumn);
		int columnLastIndex = -1;
		int rowLastIndex = -1;
		XSSFRow xssfRow = null;
		XSSFDrawing patriarch = xssfSheet.createDrawingPatriarch();
		XSSFDrawing patr = null;

		// A second drawing for cell comments is made only when this report has a comment map;
		// otherwise `patr` stays null and `createXSSFCell` never reaches the comment code.
		if (columnRowPostileMaps != null && columnRowPostileMaps[reportIndex] != null) {
			patr = (XSSFDrawing) xssfSheet.createDrawingPatriarch();
		}
		com.fr.script.Calculator cal = com.fr.script.Calculator.createCalculator();
		setAttr4ECReportSIL(cal, hiddenRowList, hiddenColList, report);

		iteratorCell(ceIt, hiddenColList, hiddenRowList, rowLastIndex, columnLastIndex, exHiddenColumn, exHiddenRow, report, xssfSheet, rowHeightList, columnWidthList, xssfRow, xssfCellList, wb, eea, reportIndex, cal, xssfCellFormulaList, patr, patriarch);
		dealWithFloatElement(report, patriarch, rowHeightList, columnWidthList, xssfSheet, wb);
	}

	/**
	 * Each cell's position and span are first mapped past hidden rows and columns by
	 * `dealWithHiddenCR`. A cell whose span drops to zero, because it lies wholly in hidden rows
	 * or columns, is skipped. Widths and heights are set up to the cell's last row and column
	 * before any cell is created, which makes the rows exist for `createXSSFCell`. Every position
	 * of a merged cell gets its own XLSX cell, so borders and backgrounds cover the whole region.
	 */
	private void iteratorCell(Iterator<CellElement> ceIt, IntList hiddenColList, IntList hiddenRowList, int rowLastIndex, int columnLastIndex,
							  boolean exHiddenColumn, boolean exHiddenRow, ElementCase report, XSSFSheet xssfSheet, DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, XSSFRow xssfRow, List xssfCellList, XSSFWorkbook wb, ExcelExportAttr eea, int reportIndex, Calculator cal, List xssfCellFormulaList, XSSFDrawing patr,
							  XSSFDrawing patriarch) {
		while (ceIt.hasNext()) {
			CellElement cellElement = ceIt.next();
			int column = cellElement.getColumn();
			int row = cellElement.getRow();
			int columnSpan = cellElement.getColumnSpan();
			int rowSpan = cellElement.getRowSpan();
			int[] rec;
			rec = dealWithHiddenCR(row, rowSpan, hiddenRowList);
			row = rec[0];
			rowSpan = rec[1];
			rec = dealWithHiddenCR(column, columnSpan, hiddenColList);
			column = rec[0];
			columnSpan = rec[1];
			// Skipping also avoids adding a merged region with a zero or negative span.
			if (rowSpan <= 0 || columnSpan <= 0)
				continue;
			int lastColumn = column + columnSpan - 1;
			int lastRow = row + rowSpan - 1;
			//在第一格上设置相应的列宽
			columnLastIndex = setColumnWidth(columnLastIndex, lastColumn, exHiddenColumn, xssfSheet, columnWidthList);
			//在第一格上设置相应的行高
			rowLastIndex = setRowHeight(rowLastIndex, lastRow, exHiddenRow, xssfSheet, rowHeightList);
			setColumnRowBreak(cellElement, new XssfSheetWrapper(xssfSheet), columnSpan, rowSpan, lastColumn, lastRow);
			CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
			if (cellGUIAttr == null) {
				cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
			}
			// A cell that prints neither content nor background is left out entirely, value and
			// style.
			if (cellGUIAttr.isPrintContent() || cellGUIAttr.isPrintBackground()) {
				int colF = column;
				int colT = column + columnSpan;
				for (int colidx = colF; colidx < colT; colidx++) {
					int rowF = row;
					int rowT = row + rowSpan;
					for (int rowidx = rowF; rowidx < rowT; rowidx++) {
						XSSFCell xssfCell = createXSSFCell(xssfRow, xssfSheet, rowidx, colidx, column, row, reportIndex, report, patr);
						// Only the top-left cell of the span gets the value. It also gets only a
						// style when it prints the background but not the content. All other
						// covered cells get just the style.
						if (colidx != colF || rowidx != rowF
								|| !(cellGUIAttr.isPrintContent() || !cellGUIAttr.isPrintBackground())) {
							xssfCell.setCellStyle(createXSSFCellStyle(wb, cellElement.getStyle()));
						} else {
							// 处理左上角单元格的值
							dealWithValue(cellElement, xssfCellList, xssfCell, eea, cal, xssfCellFormulaList, cellGUIAttr, wb, rowHeightList, columnWidthList, column, row, columnSpan, rowSpan, patriarch);
						}
					}
				}
				// A region is merged only when the cell spans more than one row or column. It uses
				// the already remapped indices, so it matches the cells created above.
				if (rowSpan > 1 || columnSpan > 1) {
					CellRangeAddress mergeRegion = new CellRangeAddress(row, row + rowSpan - 1, (short) column, (short) (column + columnSpan - 1));
					xssfSheet.addMergedRegion(mergeRegion);

				}
			}
		}
	}

	/**
	 * Sets heights for every row from the last handled index through `lastRow`, creating missing
	 * rows, and returns the new high-water mark. Cells arrive in an order where a later `lastRow`
	 * may be smaller, so the early return keeps heights from being reset. The loop starts at the
	 * old mark itself, so that row is set twice. Zero-height rows are marked hidden only when
	 * hidden rows are exported. Other heights are the point value scaled by the configured Excel
	 * height factor, then cast to short.
	 */
	private int setRowHeight(int rowLastIndex, int lastRow, boolean exHiddenRow, XSSFSheet xssfSheet, DynamicUnitList rowHeightList) {
		if (rowLastIndex >= lastRow) {
			return rowLastIndex;
		} else {
			//把这两行之间的坐标全部设置过一次行高。
			for (int i = Math.max(0, rowLastIndex); i <= lastRow; i++) {
				XSSFRow axssfRow = xssfSheet.getRow(i);
				if (axssfRow == null) {
					axssfRow = xssfSheet.createRow(i);
				}
				if (rowHeightList.get(i).toFU() <= 0L) {
					axssfRow.setZeroHeight(exHiddenRow);
				} else {
					axssfRow.setHeight((short) (rowHeightList.get(i).toPTValue4Scale2() *
							CustomConfigManager.getInstance().getExcelAdjustHeight()));
				}
			}
			return lastRow;
		}
	}

	/**
	 * Same scheme as `setRowHeight`, for columns. Widths are the pixel width at 96 DPI times the
	 * configured Excel width factor, cast to short. Zero-width columns are hidden only when hidden
	 * columns are exported.
	 */
	private int setColumnWidth(int columnLastIndex, int lastColumn, boolean exHiddenColumn, XSSFSheet xssfSheet, DynamicUnitList columnWidthList) {
		if (columnLastIndex >= lastColumn) {
			return columnLastIndex;
		} else {
			for (int i = Math.max(0, columnLastIndex); i <= lastColumn; i++) {
				if (columnWidthList.get(i).toFU() <= 0) {
					xssfSheet.setColumnHidden((short) i, exHiddenColumn);
				} else {
					xssfSheet.setColumnWidth((short) i, (short) (columnWidthList.get(i).toPixD(96) *
							CustomConfigManager.getInstance().getExcelAdjustWidth()));

				}
			}
			return lastColumn;
		}
	}

	private int count = 0;

	/**
	 * The row is always looked up by index, so `setRowHeight` must already have created row
	 * `rowidx`, or `getRow` would return null here. Only the top-left cell of a span can receive a
	 * comment, and only when this report has a comment map.
	 */
	private XSSFCell createXSSFCell(XSSFRow xssfRow, XSSFSheet xssfSheet, int rowidx, int colidx, int column, int row,
									int reportIndex, ElementCase report, XSSFDrawing patr) {
		if (xssfRow == null || xssfRow.getRowNum() != rowidx) {
			xssfRow = xssfSheet.getRow(rowidx);
		}
		// Counts each created cell with the runtime monitor before the cell is made.
		PerformanceManager.getRuntimeMonitor().checkAddUnitCount(1,  800);

		XSSFCell xssfCell = xssfRow.createCell((short) colidx);
		if (rowidx == row && colidx == column && columnRowPostileMaps != null && columnRowPostileMaps[reportIndex] != null) {
			String msg = (String) columnRowPostileMaps[reportIndex].get(ColumnRow.valueOf(column, row));
			if (msg != null) {
				int toColumn = column;
				int toRow = row;
				long sum_h = 0;
				long sum_w = 0;
				// The comment box reaches right from the cell until the summed column lengths pass
				// the width threshold, ending one past the column that crossed it. With columns of
				// length 1000000 each, the sum passes 3048000 at the fourth column, so `toColumn`
				// ends at column + 4. If the threshold is never passed, the box stops at the
				// report's column count.
				for (; toColumn < report.getColumnCount(); toColumn++) {
					sum_w += report.getColumnWidth(toColumn).getLen();
					if (sum_w > 3048000L) {
						toColumn++;
						break;
					}
				}
				// Rows work the same way with the height threshold. The box ends one row past the
				// row where the summed height passes 4572000, or at the row count.
				for (; toRow < report.getRowCount(); toRow++) {
					sum_h += report.getRowHeight(toRow).getLen();
					if (sum_h > 4572000L) {
						toRow++;
						break;
					}
				}
				XSSFClientAnchor anchor = new XSSFClientAnchor(0, 0, 0, 0,
						(short) column, row, (short) toColumn, toRow);
				XSSFComment comment = patr.createCellComment(anchor);
				comment.setString(new XSSFRichTextString(msg));
				// Every comment gets the same fixed author name.
				comment.setAuthor("FineReport");
				xssfCell.setCellComment(comment);
				return xssfCell;
			}
		}
		return xssfCell;
	}

	/**
	 * Applies the margins and alignment, the paper size and orientation from the wrapper, and the
	 * print setup. The first header and footer are copied only when their configured height is
	 * above zero.
	 */
	protected void dealWithPageSetting(Report report, XSSFSheet xssfSheet, int reportIndex) {
		//纸张设置
		ReportSettingsProvider reportSettings = ReportUtils.getReportSettings(report);
		PaperSettingWrapper ps = new PaperSettingWrapper(paperSettingList, reportIndex, reportSettings);
		XssfSheetWrapper sheetWrapper = new XssfSheetWrapper(xssfSheet);
		dealWithAlignAndMargin(sheetWrapper, reportSettings, ps.getMargin());

		XssfPrintSetupWrapper1 xssfPrintSetup = new XssfPrintSetupWrapper1(xssfSheet.getPrintSetup());

		dealWithPrintSetUp(xssfPrintSetup, ps.getPaperSize(), ps.getOrientation(), reportSettings);

		//页眉
		if (reportSettings.getHeaderHeight().more_than_zero()) {
			XssfHeaderWrapper headerWrapper = new XssfHeaderWrapper(xssfSheet.getHeader());
			applyReportHFHeader(report.getHeader(0), headerWrapper);
		}

		//页脚
		if (reportSettings.getFooterHeight().more_than_zero()) {
			XssfFooterWrapper footerWrapper = new XssfFooterWrapper(xssfSheet.getFooter());
			applyReportHFFooter(report.getFooter(0), footerWrapper);
		}
	}


	/**
	 * `locateFloatElementInExcel` positions each floating element, and the result becomes one
	 * anchor. A formula value is replaced by its result first, so a formula that yields an image
	 * or chart is drawn as one. Images are laid out to the element's pixel size and charts are
	 * rendered at 96 DPI; both become pictures. Any other value becomes a text box holding its
	 * string form.
	 */
	private void dealWithFloatElement(ElementCase report, XSSFDrawing patriarch, DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, XSSFSheet xssfSheet, XSSFWorkbook wb) {
		Iterator flotIt = report.floatIterator();
		while (flotIt.hasNext()) {
			FloatElement floatElement = (FloatElement) flotIt.next();
			Object value = floatElement.getValue();
			POIPictureLocation picLoc = locateFloatElementInExcel(floatElement, rowHeightList, columnWidthList, report, value);
			XSSFClientAnchor xssfClientAnchor = new XSSFClientAnchor(picLoc.getFirst_cell_x(),
					picLoc.getFirst_cell_y(), picLoc.getSecond_cell_x(), picLoc.getSecond_cell_y(),
					picLoc.getFirst_cell_col(), picLoc.getFirst_cell_row(), picLoc.getSecond_cell_col(),
					picLoc.getSecond_cell_row());
			Style style = floatElement.getStyle();
			if (style == null) {
				style = Style.DEFAULT_STYLE;
			}
			int width = floatElement.getWidth().toPixI(96);
			int height = floatElement.getHeight().toPixI(96);
			if (value instanceof Formula) {
				value = ((Formula) value).getResult();
			}
			// 首先是图片
			if (value instanceof Image) {
				BufferedImage buffImg = GraphHelper.createBufferedImageFromImageWithLayout((Image) value, width, height, style);
				dealWithBufferImage(value, xssfClientAnchor, patriarch, wb, style, width, height, buffImg);
			}
			// 然后是图表.
			else if (value instanceof BaseChartPainter) {
				BufferedImage buffImg = (BufferedImage) (((BaseChartPainter) value).toFloatImage(width, height, 96));
				dealWithBufferImage(value, xssfClientAnchor, patriarch, wb, style, width, height, buffImg);
			} else {
				dealWithTextBox(value, patriarch, xssfClientAnchor, wb, style);
			}
		}
	}

	/**
	 * Largest in-cell x offset for a floating element anchor: the column width scaled by 9525.
	 */
	@Override
	protected int getFloatLeftMax(double columnWidth) {
		return (int) ((double) 9525 * columnWidth);
	}

	@Override
	protected int getFloatTopMax(double rowHeight) {
		return (int) ((double) 9525 * rowHeight);
	}

	/**
	 * Adapts the POI objects to the wrappers the shared picture code in the superclass works with.
	 */
	private void dealWithBufferImage(Object value, XSSFClientAnchor xssfClientAnchor, XSSFDrawing patriarch, XSSFWorkbook wb, Style style, int width, int height, BufferedImage buffImg) {
		dealWithBufferImage(value, new XssfClientAnchorWrapper(xssfClientAnchor), new XssfPatriarchWrapper(patriarch), style, width, height, buffImg, new XssfWorkbookWrapper(wb));
	}

	/**
	 * The fill defaults to white. Only a color background replaces it, and a color background with
	 * a null color leaves no fill at all. The outline always takes the left border color.
	 */
	private void dealWithTextBox(Object value, XSSFDrawing patriarch, XSSFClientAnchor xssfClientAnchor, XSSFWorkbook wb, Style style) {
		String text = Utils.objectToString(value);
		XSSFTextBox textbox = patriarch.createTextbox(xssfClientAnchor);
		Color fillColor = Color.white;
		Background background = style.getBackground();
		if (background != null) {
			if (background instanceof ColorBackground) {
				fillColor = ((ColorBackground) background).getColor();
			}
		}

		textbox.getCTShape().getTxBody().getBodyPr().setAnchor(changeVertAlignment(style));
		if (fillColor != null) {
			textbox.setFillColor(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue());
		}
		Color lineColor = style.getBorderLeftColor();
		textbox.setLineStyleColor(lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue());

		XSSFRichTextString xssfRichTextString = new XSSFRichTextString(text);

		XSSFFont font = createFont(wb, style.getFRFont());
		// `createFont` leaves black unset, so pure black text here is given an explicit color one
		// blue step above black. The check is by identity, so only the `Color.BLACK` instance
		// matches.
		if (style.getFRFont().getForeground() == Color.BLACK) {
			font.setColor(new XSSFColor(new Color(
					Color.BLACK.getRed(),
					Color.BLACK.getGreen(),
					Color.BLACK.getBlue() + 1)));
		}
		xssfRichTextString.applyFont(font);
		textbox.setText(xssfRichTextString);
	}

	/**
	 * Maps vertical alignment 3 to bottom and 1 to top; every other value centers the text.
	 */
	private STTextAnchoringType.Enum changeVertAlignment(Style style) {
		int align = style.getVerticalAlignment();
		if (align == 3) {
			return STTextAnchoringType.B;
		} else if (align == 1) {
			return STTextAnchoringType.T;
		} else {
			return STTextAnchoringType.CTR;
		}
	}

	/**
	 * A formula that is kept in the result and is a `ResultFormula` stays a live Excel formula.
	 * `dealWithSumFormula` may rewrite its content; if it returns null, nothing is recorded and
	 * the Formula object itself is returned. Any other formula is replaced by its computed result.
	 */
	private Object evalCellFormula(Object value, boolean exHiddenRow, boolean exHiddenColumn, List xssfCellList, XSSFCell xssfCell, Calculator cal, List xssfCellFormulaList) {
		Formula formula = (Formula) value;
		if (formula.isReserveInResult() && formula instanceof ResultFormula) {
			String content = formula.getContent();
			// Content is re-evaluated through the calculator unless both hidden rows and hidden
			// columns are exported. A null result or an exception records the error marker, not
			// the raw text.
			boolean needReExFormula = !(exHiddenRow && exHiddenColumn);
			content = dealWithSumFormula(content, value, formula, needReExFormula);
			if (content != null) {
				if (content.startsWith("=")) {
					content = content.substring(1);
				}
				xssfCellList.add(xssfCell);
				if (needReExFormula && StringUtils.isNotBlank(content)) {
					try {
						String c = cal.exStatement(null, content);
						xssfCellFormulaList.add(c == null ? FORMULA_ERROR : c);
					} catch (Exception e) {
						xssfCellFormulaList.add(FORMULA_ERROR);
					}
				} else {
					xssfCellFormulaList.add(content);
				}
			}
		} else {
			value = formula.getResult();
		}
		return value;
	}

	/**
	 * Text starting with "=" is recorded as a formula, under the same re-evaluation rule as
	 * `evalCellFormula`. Empty text leaves the cell blank. Under a number format the text is
	 * parsed as a double so Excel can compute with it; text that fails to parse is stored as a
	 * string.
	 */
	private void evalStringCellValue(Object value, Format cFormat, XSSFCell xssfCell, Calculator cal, List xssfCellList, boolean exHiddenRow, boolean exHiddenColumn, List xssfCellFormulaList) {
		String text = Style.valueToText(value, cFormat);
		if (text != null) {
			if (text.startsWith("=")) {

				String content2 = text.substring(1);
				xssfCellList.add(xssfCell);
				if (!(exHiddenRow && exHiddenColumn) && StringUtils.isNotBlank(content2)) {
					try {
						String c = cal.exStatement(null, content2);
						xssfCellFormulaList.add(c == null ? FORMULA_ERROR : c);
					} catch (Exception e) {
						xssfCellFormulaList.add(FORMULA_ERROR);
					}
				} else {
					xssfCellFormulaList.add(content2);
				}
			} else if (text.length() > 0) {
				text = replaceNewLineChar(text);
				if (cFormat instanceof NumberFormat) {
					try {
						xssfCell.setCellValue(Double.parseDouble(text));
						xssfCell.setCellType(Cell.CELL_TYPE_NUMERIC);
					} catch (NumberFormatException numberFormatException) {
						xssfCell.setCellType(Cell.CELL_TYPE_STRING);
						xssfCell.setCellValue(text);
					}
				} else {
					xssfCell.setCellType(Cell.CELL_TYPE_STRING);
					xssfCell.setCellValue(text);
				}
			}
		}
	}

	/**
	 * `evalCellValue` resolves the value first. `setPOICellValue` then writes it and returns the
	 * style built from the cell style. `setPOICellStyle` applies that style last, so it can
	 * override or keep the style chosen during writing.
	 */
	private void dealWithValue(CellElement cellElement, List xssfCellList,
							   XSSFCell xssfCell, ExcelExportAttr eea,
							   Calculator cal, List xssfCellFormulaList,
							   CellGUIAttr cellGUIAttr, XSSFWorkbook wb,
							   DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, int column, int row, int columnSpan, int rowSpan, XSSFDrawing patriarch) {
		Style style = cellElement.getStyle();
		boolean exHiddenRow = eea.isExportHidedRow();
		boolean exHiddenColumn = eea.isExportHidedColumn();

		Object value = evalCellValue(cellElement, exHiddenRow, exHiddenColumn, xssfCellList, new XssfCellWrapper(xssfCell), cal, style, xssfCellFormulaList, cellGUIAttr, rowHeightList, columnWidthList, column, row, columnSpan, rowSpan, new XssfWorkbookWrapper(wb));

		XSSFCellStyle cellStyle = setPOICellValue(style, value, wb, xssfCell, row, column, rowSpan, columnSpan, patriarch, rowHeightList, columnWidthList, cal, xssfCellList, exHiddenRow, exHiddenColumn, xssfCellFormulaList);
		setPOICellStyle(xssfCell, style, cellGUIAttr, value, cellStyle, wb);
	}

	protected Object evalFormulaValue(Object value,
										boolean exHiddenRow, boolean exHiddenColumn, List hssfCellList,
										POICellAction hssfCell, Calculator cal, List hssfCellFormulaList
	) {
		return evalCellFormula(value, exHiddenRow, exHiddenColumn, hssfCellList, (XSSFCell) hssfCell.getCell(), cal, hssfCellFormulaList);
	}

	/**
	 * Without printed background the style is rebuilt with no background. Dates and formulas keep
	 * the style already set in `setPOICellValue`, because that style carries their date or
	 * date-time format.
	 */
	protected void setPOICellStyle(XSSFCell xssfCell, Style style, CellGUIAttr cellGUIAttr, Object value, XSSFCellStyle cellStyle, XSSFWorkbook wb) {
		if (xssfCell.getCellType() == Cell.CELL_TYPE_STRING &&
				xssfCell.getStringCellValue().startsWith("--")) {
			style.deriveFormat(TextFormat.getInstance());
		}
		if (!cellGUIAttr.isPrintBackground()) {
			Style none_bg = style.deriveBackground(null);
			xssfCell.setCellStyle(createXSSFCellStyle(wb, none_bg));
		} else {
			if (!(value instanceof Date || value instanceof Formula)) {//日期和公式各种另用了样式
				xssfCell.setCellStyle(cellStyle);
			}
		}
	}

	/**
	 * The value type picks the write path. Formulas go to `dealDateFormula`, numbers and booleans
	 * are typed directly, and painters and images become pictures. Rich text and dates are set
	 * as-is, and anything else goes through text conversion. A date with no format falls back to
	 * `DateUtils.DATEFORMAT2`. The returned style is built before `checkNumberFormat`, from the
	 * cell's own style.
	 */
	protected XSSFCellStyle setPOICellValue(Style style, Object value, XSSFWorkbook wb, XSSFCell xssfCell, int row, int column, int rowSpan, int columnSpan, XSSFDrawing patriarch, DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, Calculator cal, List xssfCellList, boolean exHiddenRow, boolean exHiddenColumn, List xssfCellFormulaList) {
		Format cFormat = style.getFormat();
		XSSFCellStyle cellStyle = createXSSFCellStyle(wb, style);
		value = checkNumberFormat(cFormat, value);
		if (value instanceof Formula) {
			dealDateFormula(xssfCell, value, wb, cellStyle, style);
		} else if (value instanceof Number) {
			xssfCell.setCellType(Cell.CELL_TYPE_NUMERIC);
			xssfCell.setCellValue(((Number) value).doubleValue());
		} else if (value instanceof Boolean) {
			xssfCell.setCellType(Cell.CELL_TYPE_BOOLEAN);
			xssfCell.setCellValue(((Boolean) value).booleanValue());
		} else if (value instanceof Painter || value instanceof Image) {
			scalePic(column, row, columnSpan, rowSpan, value, columnWidthList, rowHeightList, style, patriarch, wb);
		} else {
			if (value instanceof XSSFRichTextString) {
				xssfCell.setCellType(Cell.CELL_TYPE_STRING);
				xssfCell.setCellValue((XSSFRichTextString) value);
			} else if (value instanceof Date) {
				Format format = style.getFormat() == null ? DateUtils.DATEFORMAT2 : style.getFormat();
				XSSFCellStyle cs = createXSSFCellStyle(wb, style.deriveFormat(format));
				xssfCell.setCellStyle(cs);
				xssfCell.setCellValue((Date) value);
			} else {
				evalStringCellValue(value, cFormat, xssfCell, cal, xssfCellList, exHiddenRow, exHiddenColumn, xssfCellFormulaList);
			}
		}
		return cellStyle;
	}

	/**
	 * The anchor covers exactly the cell's span. For an image with layout 2, scale is the smaller
	 * of image-to-cell ratios. A 300x200 image in a 100x100 cell gives scale 2, a 201x201 buffer,
	 * and a resize of 0.5 once the picture is placed. The resize factor is truncated to two
	 * decimals, so scale 3 gives 0.33. Content is painted inside the left and top borders. A
	 * failed picture load is only logged.
	 */
	private void scalePic(int column, int row, int columnSpan, int rowSpan, Object value, final DynamicUnitList columnWidthList, final DynamicUnitList rowHeightList, Style style, XSSFDrawing patriarch, XSSFWorkbook wb) {
		XSSFClientAnchor xssfClientAnchor = new XSSFClientAnchor(0, 0, 0, 0, (short) column, row, (short) (column + columnSpan), row + rowSpan);
		if (value != null) {
			xssfClientAnchor.setAnchorType(0);
			double cell_img_width = columnWidthList.getRangeValue(column, column + columnSpan).toPixI(96);
			double cell_img_height = rowHeightList.getRangeValue(row, row + rowSpan).toPixI(96);
			double scale = 1;
			if (value instanceof Image) {
				if (style.getImageLayout() == 2) {
					double ori_img_width = ((Image) value).getWidth(null);
					double ori_img_height = ((Image) value).getHeight(null);
					scale = Math.min(ori_img_width / cell_img_width, ori_img_height / cell_img_height);
				}
			}
			int after_scale_w = (int) (cell_img_width * scale);
			int after_scale_h = (int) (cell_img_height * scale);
			BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(after_scale_w + 1, after_scale_h + 1, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D) bufferedImage.createGraphics();
			g2d.translate(style.getBorderLeftWidth(), style.getBorderTopWidth());
			Style.paintContent(g2d, value, style,
					after_scale_w - style.getBorderLeftWidth(),
					after_scale_h - style.getBorderTopWidth(),
					96);
			bufferedImage.flush();
			g2d.dispose();
			try {
				int picIndex = loadPicture(bufferedImage, new XssfWorkbookWrapper(wb));
				XSSFPicture xp = patriarch.createPicture(xssfClientAnchor, picIndex);
				if (scale != 1) {
					double new_scale = ((int) (1 / scale * 100)) / 100.00;
					xp.resize(new_scale);
				}
			} catch (IOException e) {
				FRContext.getLogger().error(e.getMessage());
			}
		}


	}

	/**
	 * Only "=now()" and "=today()", in any case, become Excel formulas here, with date-time and
	 * date formats respectively. Any other formula just gets the given style.
	 */
	private void dealDateFormula(XSSFCell xssfCell, Object value, XSSFWorkbook wb, XSSFCellStyle cellStyle, Style style) {
		xssfCell.setCellType(Cell.CELL_TYPE_FORMULA);
		String content = ((Formula) value).getContent();
		if (content.equalsIgnoreCase("=now()")) {
			xssfCell.setCellFormula("now()");
			XSSFCellStyle new_style = createXSSFCellStyle(wb, style.deriveFormat(DateUtils.DATETIMEFORMAT2));
			xssfCell.setCellStyle(new_style);
		} else if (content.equalsIgnoreCase("=today()")) {
			xssfCell.setCellFormula("today()");
			XSSFCellStyle new_style = createXSSFCellStyle(wb, style.deriveFormat(DateUtils.DATEFORMAT2));
			xssfCell.setCellStyle(new_style);
		} else {
			xssfCell.setCellStyle(cellStyle);
		}
	}

	/**
	 * A null style maps to the shared default style. Other styles are first font-adjusted and then
	 * matched against the cache by equality in a linear scan, so the cost grows with the number of
	 * distinct styles. New ones are built once and cached under the adjusted style.
	 */
	private XSSFCellStyle createXSSFCellStyle(XSSFWorkbook wb, Style style) {
		if (style == null) {
			if (defaultXSSFCellStyle == null) {
				defaultXSSFCellStyle = wb.createCellStyle();
				executeXSSFCellStyle(wb, defaultXSSFCellStyle, Style.DEFAULT_STYLE);
			}
			return defaultXSSFCellStyle;
		} else {
			style = adjustProperFontSize(style);
			XSSFCellStyle xssfCellStyle = null;
			Object nextObj;
			for (Enumeration keys = hssfCellStyleHash.keys(); keys.hasMoreElements(); ) {
				nextObj = keys.nextElement();
				if (ComparatorUtils.equals(style, nextObj)) {
					xssfCellStyle = (XSSFCellStyle) hssfCellStyleHash.get(nextObj);
					break;
				}
			}
			if (xssfCellStyle == null) {
				xssfCellStyle = wb.createCellStyle();
				executeXSSFCellStyle(wb, xssfCellStyle, style);
				hssfCellStyleHash.put(style, xssfCellStyle);
			}
			// Indent comes from right padding when horizontal alignment is 4, otherwise from left
			// padding. Padding of 2 or less gives 0, larger padding is divided by 27: 60 gives 2.
			// It is written onto the cached style on every call.
			if (style.getHorizontalAlignment() == 4) {
				//设置缩进
				int paddingRight = style.getPaddingRight() <= 2 ? 0 : style.getPaddingRight() / 27;
				xssfCellStyle.setIndention((short) paddingRight);
			} else {
				//设置左侧缩进
				int paddingLeft = style.getPaddingLeft() <= 2 ? 0 : style.getPaddingLeft() / 27;
				xssfCellStyle.setIndention((short) paddingLeft);
			}
			return xssfCellStyle;
		}
	}

	/**
	 * The shared superclass code sets the common attributes, then the four border colors and the
	 * fill are applied in XLSX form. A color background with no color is filled white. A pattern
	 * background uses fill pattern 16 with its own background and foreground colors.
	 */
	private void executeXSSFCellStyle(XSSFWorkbook wb, XSSFCellStyle xssfCellStyle, Style style) {
		executeCellStyle(new XssfWorkbookWrapper(wb), new XssfCellStyleWrapper(xssfCellStyle), style);
		xssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(style.getBorderTopColor()));
		xssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.LEFT, new XSSFColor(style.getBorderLeftColor()));
		xssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(style.getBorderBottomColor()));
		xssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.RIGHT, new XSSFColor(style.getBorderRightColor()));
		Background background = style.getBackground();
		if (background != null) {
			if (background instanceof ColorBackground) {
				ColorBackground colorBackground = (ColorBackground) background;
				if (colorBackground.getColor() == null) {
					colorBackground = ColorBackground.getInstance(Color.WHITE);
				}
				xssfCellStyle.setFillPattern((short) XSSFCellStyle.SOLID_FOREGROUND);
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

	protected short getRotation(Style style) {
		int rotation = style.getRotation();
		//超过90或小于-90度的话设置0度
		if (rotation > 90 || rotation < -90) rotation = 0;
		//如果小于0度换算一下，0为横向，90为竖向
		if (rotation < 0) {
			// For example -45 becomes 135.
			rotation = 90 - rotation;
		}
		return (short) rotation;
	}

	protected POIFontAction createFont(POIWorkbookAction wbWrapper, Font font) {
		return new XssfFontWrapper(createFont((XSSFWorkbook) wbWrapper.getWorkbook(),font));
	}

	/**
	 * A null font gives a null font. Black foreground is left unset; any other `FRFont` color is
	 * applied, then the remaining `FRFont` attributes are copied.
	 */
	private XSSFFont createFont(XSSFWorkbook wb, Font font) {
		if (font == null)
			return null;
		XSSFFont xssfFont = createSimpleXSSFFont(wb, new JavaFontAdapter(font), font.getName());
		if (font instanceof FRFont) {
			FRFont frFont = (FRFont) font;
			Color foreground = frFont.getForeground();
			if (foreground != Color.BLACK) {
				xssfFont.setColor(new XSSFColor(foreground));
			}
			createComplexFont4FR(frFont, new XssfFontWrapper(xssfFont));
		}
		return xssfFont;
	}

	/**
	 * Uses the cached data format when set, otherwise the workbook's data format.
	 */
	private XSSFDataFormat getXSSFDataFormat(XSSFWorkbook wb) {
		return format == null ? wb.createDataFormat() : format;
	}

	@Override
	protected short getFormat(POIWorkbookAction wb, String pattern) {
		return getXSSFDataFormat((XSSFWorkbook) wb.getWorkbook()).getFormat(pattern);
	}

	@Override
	protected POIRichStringAction<XSSFRichTextString> initRichString(String content) {
		return new XssfRichStringWrapper(new XSSFRichTextString(content));
	}


	/**
	 * Builds the font through the shared superclass code using an empty wrapper and returns the
	 * POI font it produced.
	 */
	private XSSFFont createSimpleXSSFFont(XSSFWorkbook wb, FontAdapter font, String cellFontName) {
		return (XSSFFont) createSimpleFont(new XssfWorkbookWrapper(wb), font, new XssfFontWrapper(), cellFontName).getFont();
	}

}
