/*
 * Exposes one clipped page of a computed report: row_line_array and column_line_array hold source
 * row and column ranges, and these ranges are flattened into index lists that map each page row or
 * column to its source index. The cell iterators walk the source element case one range snippet at
 * a time. Each cell they hit becomes a PageExportCellElement at page coordinates, with pixel clip
 * data when the cell is cut by the page edge, and page formulas such as page numbers are resolved
 * through a per-iterator calculator. The float iterator clips floating elements to the snippets in
 * pixel space. The shared resolution field is set by the pixel-list getters that take a resolution
 * and is read later by clipping and minimum-width code, so those getters should run before
 * iterating. writeXML serialises the page, XMLClippedReportPage reads it back, and
 * EmptyClippedReportPage stands for a page with no content.
 */
package com.fr.page;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.cache.list.IntList;
import com.fr.data.DataUtils;
import com.fr.data.TableDataSource;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.PageCalObj;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.page.stable.ReportPageAttr;
import com.fr.parser.ColumnRowRangeInPage;
import com.fr.report.ReportHelper;
import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.ExecutedReportNameSpaceUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.script.Calculator;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FCloneable;
import com.fr.stable.FT;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.PT;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.FRFile;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.output.Outlet;
import com.fr.xml.ReportXMLUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * ClippedE报表页
 * 
 */
public class ClippedECPage extends ClippedPage implements ElementGetter,
		Serializable, FCloneable {
	protected static final String XML_TAG = "ClippedPage";

	/**
	 * Report the page was cut from; its workbook parameters and table data feed the page
	 * calculator.
	 */
	protected ResultReport source_report;

	/**
	 * All cell, float and size lookups go to this element case, in source row and column
	 * coordinates.
	 */
	protected ResultElementCase source_element_case;

	/**
	 * Column ranges in page order; each FT covers from inclusive to to exclusive, as every loop
	 * here uses j < ft.to.
	 */
	private FT[] column_line_array;

	private FT[] row_line_array;

	/**
	 * Entry i is the source row shown as page row i. For example, ranges [2,4) and [7,8) give
	 * [2,3,7], so page row 2 reads source row 7.
	 */
	private IntList row_height_index_list = null;

	private IntList column_width_index_list = null;
	/**
	 * Pixel sizes indexed by source column or row; each read converts at the resolution passed in.
	 */
	private DynamicPixList columnWidthList;
	private DynamicPixList rowHeightList;

	/**
	 * 每列的最小列宽
	 */
	private int[] minColWidths;

	/**
	 * May be null, in which case the margins are zero and the web page size falls back to the
	 * content size.
	 */
	private PaperSettingProvider paperSetting;

	/**
	 * Used by the nested subclasses, which supply their own data accessors; the line arrays and
	 * index lists stay null here.
	 */
	public ClippedECPage() {
		super(UNIT.ZERO, UNIT.ZERO, 0, 0);
	}

	public ClippedECPage(ResultReport source_report,
			ResultElementCase source_element_case, int totalPageNumber,
			PaperSettingProvider paperSetting, FT[] row_line_array,
			FT[] column_line_array, int x, int y) {
		// Same as the full constructor with zero X and Y offsets.
		this(source_report, source_element_case, totalPageNumber, paperSetting,
				row_line_array, column_line_array, UNIT.ZERO, UNIT.ZERO, x, y);
	}

	/**
	 * 构造一个裁切过的ECPage
	 * 
	 * @param source_report
	 *            所属Report对象
	 * @param source_element_case
	 *            所属ResultElementCase对象
	 * @param totalPageNumber
	 *            所属ReportPage的总页数
	 * @param paperSetting
	 *            页面设置, 主要给Designer中使用, 边距为无值时其效果有可能被裁切掉
	 * @param row_line_array
	 *            手动分页行数组.
	 * @param column_line_array
	 *            手动分页列数组
	 * @param offsetX
	 *            X方向偏移.
	 * @param offsetY
	 *            Y方向偏移
	 * @param x
	 *            水平方向总页数
	 * @param y
	 *            垂直方向总页数
	 * 
	 */
	public ClippedECPage(ResultReport source_report,
			ResultElementCase source_element_case, int totalPageNumber,
			PaperSettingProvider paperSetting, FT[] row_line_array,
			FT[] column_line_array, UNIT offsetX, UNIT offsetY, int x, int y) {
		super(offsetX, offsetY, x, y);

		this.source_report = source_report;
		this.source_element_case = source_element_case;
		this.totalPageNumber = totalPageNumber;
		this.row_line_array = row_line_array;
		this.column_line_array = column_line_array;
		this.paperSetting = paperSetting;
		// Size lists come from the source case before the index lists are built; the index lists
		// depend only on the two line arrays.
		this.columnWidthList = ReportHelper.getColumnWidthList(
				this.source_element_case).toDynamicPixList();
		this.rowHeightList = ReportHelper.getRowHeightList(
				this.source_element_case).toDynamicPixList();
		initRowHeightArray();
		initColumnWidthArray();
	}

	/**
	 * Sums FU widths of the page columns in turn, each mapped to its source column by
	 * getColumnWidth.
	 */
	public UNIT getActualWidth() {
		UNIT col = UNIT.ZERO;
		for (int k = 0; k < getColumnCount(); k++) {
			col = col.add(getColumnWidth(k));
		}

		return col;
	}

	public UNIT getActualHeight() {
		UNIT row = UNIT.ZERO;
		for (int k = 0; k < getRowCount(); k++) {
			row = row.add(getRowHeight(k));
		}

		return row;
	}

	/**
	 * The null check makes this run once; an empty column_line_array yields zero page columns.
	 */
	private void initColumnWidthArray() {
		if (column_width_index_list == null) {
			column_width_index_list = new IntList();

			for (int i = 0; i < column_line_array.length; i++) {
				FT ft = column_line_array[i];
				for (int j = ft.from; j < ft.to; j++) {
					column_width_index_list.add(j);
				}
			}
		}
	}

	private void initRowHeightArray() {
		if (row_height_index_list == null) {
			row_height_index_list = new IntList();

			for (int i = 0; i < row_line_array.length; i++) {
				FT ft = row_line_array[i];
				for (int j = ft.from; j < ft.to; j++) {
					row_height_index_list.add(j);
				}
			}
		}
	}

	/**
	 * The rectangle is in source column and row units, not pixels; x is the column and y is the
	 * row.
	 */
	private Iterator cellIterator(Rectangle snippet) {

		return source_element_case.intersect(snippet.x, snippet.y,
				snippet.width, snippet.height);
	}

	/**
	 * 将分页报表的数据输出到w上.这里不调用super.paperPage(w)的原因是因为这里输出的是分页后的范围.
	 * 
	 * @param painter
	 *            输出绘制参数
	 * @param g2d
	 *            所绘制得图形上下文环境
	 * @param resolution
	 *            分辨率
	 */
	public void paintPage(PagePainterProvider painter, Graphics2D g2d,
			int resolution) {
		// Both calls also store resolution in the shared field that cell clipping and float
		// clipping read, so it is set before the painter is prepared.
		DynamicNumberList columnWidthList = getColumnWidthDynamicPixList(resolution);
		DynamicNumberList rowHeightList = getRowHeightDynamicPixList(resolution);
		// Offsets are converted at the same resolution as the size lists so cells and floats line
		// up.
		int offsetX = getOffsetX().toPixI(resolution);
		int offsetY = getOffsetY().toPixI(resolution);
		painter.prepareCell(this, columnWidthList, rowHeightList, offsetX,
				offsetY);
		painter.prepareFloat(this, columnWidthList, rowHeightList, offsetX,
				offsetY);
	}

	@Override
	public int[] getMinColWidths() {
		return minColWidths;
	}

	public <T> T output(Outlet<T> t, T parent, Repository repo, String ids)
			throws Exception {
		// 指定了ids时才计算最小列宽
		if (StringUtils.isNotEmpty(ids)) {
			this.executeMinColumnWidth();
		}

		return t.clippedPageOutput(this, parent, ids);
	}

	// 计算每列的最小列宽
	private void executeMinColumnWidth() {
		// With no source case the method returns early and the previous minColWidths stays in
		// place.
		if (source_element_case == null) {
			return;
		}
		
		// Sized by source column count, not page column count, because cells are visited in source
		// coordinates.
		int columnCount = source_element_case.getColumnCount();
		IntList minColumnWidthList = new IntList(columnCount);

		for (int i = 0, len = columnCount; i < len; i++) {
			minColumnWidthList.add(0);
		}
		DynamicUnitList rowHeightList = ReportHelper
				.getRowHeightList(source_element_case);
		DynamicUnitList columnWidthList = ReportHelper
				.getColumnWidthList(source_element_case);

		CellElement cellElement;
		Iterator<CellElement> cellIt = source_element_case.cellIterator();

		// The report-wide shrink-to-fit mode is passed to each cell so its own GUI attribute can
		// decide whether it must fit its width.
		int global_fit_mode = ReportUtils.getReportSettings(source_report)
				.getShrinkToFitMode();

		while (cellIt.hasNext()) {
			cellElement = cellIt.next();
			iteratorEachCell(cellElement, minColumnWidthList, rowHeightList,
					columnWidthList, global_fit_mode);
		}

		// unit list to colWidths[]
		this.minColWidths = minColumnWidthList.toArray();
	}

	/**
	 * Raises the minimum width of the cell's first source column to that column's share of the
	 * cell's preferred width. For example, a cell spanning 3 columns that prefers 100 px
	 * contributes 100 / 3 = 33 px (integer division) to its first column, kept only if larger than
	 * the value already there.
	 */
	private void iteratorEachCell(CellElement cellElement,
			IntList minColumnWidthList, DynamicUnitList rowHeightList,
			DynamicUnitList colWidthList, int global_fit_mode) {
		int colFrom = cellElement.getColumn();
		int colTo = cellElement.getColumn() + cellElement.getColumnSpan();

		int col = cellElement.getColumn();
		int row = cellElement.getRow();
		int colSpan = cellElement.getColumnSpan();
		int rowSpan = cellElement.getRowSpan();

		long colWidth = colWidthList.getRangeValue(colFrom, colTo).toFU();
		long rowHeight = rowHeightList.getRangeValue(row, row
				+ rowSpan).toFU();

		// Cells whose spanned columns total zero width are hidden and leave the list unchanged.
		if (colWidth == 0) {
			return;
		}

		CellGUIAttr attr = cellElement.getCellGUIAttr();
		attr = attr == null ? new CellGUIAttr() : attr;

		long preferredWidth = PaintUtils.getPreferredWidth(cellElement,
				PT.valueOfFU(rowHeight)).toFU();

		// Preferred width is capped at the real span width unless the cell must fit its width, in
		// which case the larger value is kept.
		if (preferredWidth > colWidth && !attr.needFitWidth(global_fit_mode)) {
			preferredWidth = colWidth;
		}

		// Uses the shared resolution field, so the result depends on the last resolution stored.
		int curPixWidth = FU.getInstance(preferredWidth).toPixI(resolution);
		int oldPixWidth = minColumnWidthList.get(col);
		int minColWidth = Math.max(oldPixWidth, curPixWidth / colSpan);

		minColumnWidthList.set(col, minColWidth);
	}

	/**
	 * 返回所属的PageAttr
	 * 
	 * @return 所属的PageAttr
	 */
	public ReportPageAttrProvider getReportPageAttr() {
		return source_element_case.getReportPageAttr();
	}

	/**
	 * 返回指定列的宽度
	 * 
	 * @param column
	 *            列
	 * @return 宽度
	 */
	public FU getColumnWidth(int column) {
		return source_element_case
				.getColumnWidth(column_width_index_list.get(column));
	}

	/**
	 * 返回指定行的高度
	 * 
	 * @param row
	 *            行
	 * @return 高度
	 */
	public FU getRowHeight(int row) {
		return source_element_case
				.getRowHeight(row_height_index_list.get(row));
	}

	/**
	 * 返回所有列的宽度数组,Object为Integer类型,单位为Pix
	 * 
	 * @return 宽度数组
	 */
	public DynamicNumberList getColumnWidthDynamicPixList(int resolution) {
		// Side effect: stores resolution for later clipping by the iterators.
		this.resolution = resolution;
		return getColumnWidthDynamicPixList();
	}

	/**
	 * 返回所有列的宽度数组,Object为Integer类型,单位为Pix
	 * 
	 * @return 宽度数组
	 */
	public DynamicNumberList getColumnWidthDynamicPixList() {
		// One entry per page column, each holding the pixel width of the mapped source column.
		// With index list [2,3,7], entry 2 is source column 7's width.
		int size = column_width_index_list.size();
		DynamicNumberList list = new DynamicNumberList(0, size);
		for (int i = 0; i < size; i++) {
			list.set(i, columnWidthList.get(
					column_width_index_list.get(i),
					resolution));
		}

		return list;
	}

	/**
	 * 放入所有列的宽度尺寸.
	 * 
	 * @param dynamicPixList
	 *            所有列的尺寸
	 */
	public void setColumnWidthDynamicPixList(DynamicPixList dynamicPixList) {
		// Replaces the source pixel widths used by later pixel lists and by cell and float
		// clipping.
		this.columnWidthList = dynamicPixList;
	}

	/**
	 * 返回所有行的高度数组,Object为Integer类型,单位为Pix
	 * 
	 * @return 高度数组
	 */
	public DynamicNumberList getRowHeightDynamicPixList(int resolution) {
		this.resolution = resolution;
		return getRowHeightDynamicPixList();
	}

	/**
	 * 返回所有行的高度数组,Object为Integer类型,单位为Pix
	 * 
	 * @return 高度数组
	 */
	public DynamicNumberList getRowHeightDynamicPixList() {
		// Entries stay unset when rowHeightList is null; the list still has one slot per page row.
		if (row_height_index_list == null) {
			initRowHeightArray();
		}
		int size = row_height_index_list.size();
		DynamicNumberList list = new DynamicNumberList(0, size);
		for (int i = 0; i < size; i++) {
			if (rowHeightList != null) {
				int rowHeight = rowHeightList.get(
						row_height_index_list.get(i),
						resolution);
				list.set(i, rowHeight);
			}
		}

		return list;
	}

	/**
	 * 放入所有行的高度尺寸.
	 * 
	 * @param dynamicPixList
	 *            所有行的尺寸
	 */
	public void setRowHeightDynamicPixList(DynamicPixList dynamicPixList) {
		this.rowHeightList = dynamicPixList;
	}

	/**
	 * 返回分布在页面上的所有Cell的迭代器. Cell根据属性可能不是"原始权限"的Cell.对于跨页合并等, 只保留首列和首行. 对于普通的行列合并,
	 * 而未跨页的部分原样保留.
	 * 
	 * @return cell迭代器
	 */
	public Iterator cellIterator() {

		// Each call builds a fresh iterator with its own calculator, formula cache and merged-cell
		// record.
		return new PageCellIterator();
	}

	/**
	 * 返回列数
	 * 
	 * @return 列数
	 */
	public int getColumnCount() {
		// Total length of all column ranges, since the index list holds one entry per covered
		// source column.
		return column_width_index_list.size();
	}

	/**
	 * 返回分布在一行上的单元格.同cellIterator, Cell根据属性可能不是"原始权限"的Cell.
	 * 
	 * @param rowIndex
	 *            行号
	 * @return 一行上的单元格的迭代器
	 */
	public Iterator getRow(int rowIndex) {

		// Yields only the cells that the page row index falls on; see PageRowIterator for how the
		// row is located.
		return new PageRowIterator(rowIndex);
	}

	/**
	 * 返回行数
	 * 
	 * @return 行数
	 */
	public int getRowCount() {
		return row_height_index_list.size();
	}

	/**
	 * 返回分页在页面上的所有悬浮元素的迭代器, ReportPage 如果某个元素自身不可见, 或根本就不在该Page范围内, 不考虑把该元素放入该Page,
	 * 但对于在该Page范围的Element, 还是考虑将其包括到该Page的Element中, 以免漏画图表,图片等FloatElement
	 * 
	 * @return 悬浮元素的迭代器
	 */
	public Iterator floatIterator() {

		return new PageFloatIterator();
	}

	/**
	 * 返回网页预览时, ReportPage推荐的网页预览页面宽度
	 * 
	 * @return 宽度(Pix)
	 */
	public int getWebPageWidth() {
		// Paper width is converted at the stored resolution; without paper settings the content
		// width is used.
		if (this.paperSetting != null) {
			return ReportUtils.getPaperWidth(this.paperSetting).toPixI(
					this.resolution);
		} else {
			return this.getContentWidth();
		}
	}

	/**
	 * 返回ReportPage的内容宽度. 如果ReportPage,是某种逻辑分页所成,未存在所属的PageAttr,应该返回非一个拍死的零值,
	 * 即不能为0,或者不设宽度预览时的那个默认值.
	 * 
	 * @return 宽度(Pix)
	 */
	public int getContentWidth() {
		// Content width is measured at a fixed 96 dpi and is at least 1 px. A float can widen it:
		// columns of 300 px plus a float at left 250 and width 80 give max(300, 250 + 80 + 1) =
		// 331.
		DynamicUnitList columnWidthList = ReportHelper.createColumnWidthList(this);
		int contentWidth = Math.max(columnWidthList.getRangeValueFromZero(getColumnCount())
				.toPixI(96), 1);

		Iterator flotIt = floatIterator();
		while (flotIt.hasNext()) {
			FloatElement flotEl = (FloatElement) flotIt.next();
			float left = flotEl.getLeftDistance_inClippedPage().toPixF(
					96);
			float width = flotEl.getWidth().toPixF(
					96) + 1;

			contentWidth = Math.max(contentWidth, (int) (left + width));
		}

		return contentWidth;
	}

	/**
	 * 返回网页预览时, ReportPage推荐的网页预览页面高度
	 * 
	 * @return 高度(Pix)
	 */
	public int getWebPageHeight() {
		if (this.paperSetting != null) {
			return ReportUtils.getPaperHeight(this.paperSetting).toPixI(
					this.resolution);
		} else {
			return this.getContentHeight();
		}
	}

	/**
	 * 返回ReportPage的内容高度. 如果ReportPage,是某种逻辑分页所成,未存在所属的PageAttr,应该返回非一个拍死的零值,
	 * 即不能为0,或者不设高度预览时的那个默认值.
	 * 
	 * @return 高度(Pix)
	 */
	public int getContentHeight() {
		// Same scheme as getContentWidth but for rows and float tops and heights.
		DynamicUnitList rowHeightList = ReportHelper
				.createRowHeightList(this);

		int contentHeight = Math.max(rowHeightList.getRangeValueFromZero(getRowCount())
				.toPixI(96), 1);

		Iterator flotIt = floatIterator();
		while (flotIt.hasNext()) {
			FloatElement flotEl = (FloatElement) flotIt.next();
			float top = flotEl.getTopDistance_inClippedPage().toPixF(
					96);
			float height = flotEl.getHeight().toPixF(
					96) + 1;

			contentHeight = Math.max(contentHeight, (int) (top + height));
		}

		return contentHeight;
	}

	/**
	 * 得到打印时上边距的偏移量 ClippedPage在分页时, 每页需要一个偏移量来使报表不至于被切断
	 * 
	 * @return 上边距偏移
	 */
	public UNIT getMarginTop() {
		// This margin and the three below are zero when no paper setting was given.
		if (paperSetting != null) {
			return paperSetting.getMargin().getTop();
		} else {
			return UNIT.ZERO;
		}
	}

	/**
	 * 得到打印时左边距的偏移量 ClippedPage在分页时, 每页需要一个偏移量来使报表不至于被切断
	 * 
	 * @return 左边距偏移
	 */
	public UNIT getMarginLeft() {
		if (paperSetting != null) {
			return paperSetting.getMargin().getLeft();
		} else {
			return UNIT.ZERO;
		}
	}

	/**
	 * 得到打印时下边距的偏移量 ClippedPage在分页时, 每页需要一个偏移量来使报表不至于被切断
	 * 
	 * @return 下边距偏移
	 */
	public UNIT getMarginBottom() {
		if (paperSetting != null) {
			return paperSetting.getMargin().getBottom();
		} else {
			return UNIT.ZERO;
		}
	}

	/**
	 * 得到打印时右边距的偏移量 ClippedPage在分页时, 每页需要一个偏移量来使报表不至于被切断
	 * 
	 * @return 右边距偏移
	 */
	public UNIT getMarginRight() {
		if (paperSetting != null) {
			return paperSetting.getMargin().getRight();
		} else {
			return UNIT.ZERO;
		}
	}

	/**
	 * Factory for the exported cell; subclasses can override it to produce another export type.
	 */
	protected PageExportCellElement createPageExportCellElement(
			CellElement cell, int column, int row, int columnspan, int rowspan) {

		return new PageExportCellElement(cell, column, row, columnspan,
				rowspan);
	}

	/**
	 * Shared engine of the two cell iterators: it keeps a prefetched next cell, resumes scanning
	 * through current_it and current_ci, and tracks the page position of the current snippet in
	 * offsetColumnRow. Subclasses supply findNext, create offsetColumnRow and decide which ranges
	 * a merged cell may span.
	 */
	private abstract class RPCellIterator implements Iterator {
		/**
		 * Cells whose page formula is being evaluated now; re-entering one of them signals a
		 * cycle.
		 */
		private Set executing_cr_set = null;
		/**
		 * Page-formula results keyed by statement text, so two cells with the same text share one
		 * result.
		 */
		private Map executed_statement_map = null;
		private Calculator calculator;
		private Iterator current_it;
		protected int current_ci = 0;
		protected Cell next = null;
		protected Point offsetColumnRow;
		/**
		 * Cells already emitted as joined merged cells, so later strips that meet them again
		 * return null.
		 */
		private List mergedCellList;

		public RPCellIterator() {
			// Workbook execute parameters are pushed before the page namespace when a result
			// workbook exists; report, element case and table data are set as attributes for
			// formula evaluation.
			calculator = Calculator.createCalculator();
			if (source_report.getResultWorkBook() != null) {
				calculator.pushNameSpace(ParameterMapNameSpace.create(source_report
						.getResultWorkBook().getExecuteParameters()));
			}
			calculator.pushNameSpace(new PageCalNameSpace());
			calculator.setAttribute(Report.class, source_report);
			calculator.setAttribute(ElementCase.class, source_element_case);
			calculator.setAttribute(TableDataSource.class,
					source_report.getTableDataSource());
			mergedCellList = new ArrayList();
		}

		public boolean hasNext() {
			return next != null;
		}

    public void remove() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Returns the prefetched cell and prefetches the next one, so the iterator always stays
		 * one cell ahead.
		 */
		public Object next() {
			if (!hasNext()) {
				throw new NoSuchElementException("At last element");
			}
			Cell ce = next;
			findNext();
			return ce;
		}

    protected abstract void findNext();

		/**
		 * Scans the single source row row_ft.from + row_offset across column ranges, starting at
		 * current_ci, and returns true as soon as a cell is produced. current_it and current_ci
		 * persist, so the next call resumes inside the same strip. The snippet spans the whole row
		 * range, so a vertical merge is clipped only at the range edges.
		 */
		protected boolean iterate_columns_by_row(FT row_ft, int row_offset) {
			for (int ci = current_ci; ci < column_line_array.length; ci++) {
				current_ci = ci;
				FT column_ft = column_line_array[ci];
				Rectangle snippet = new Rectangle(column_ft.from, row_ft.from,
						column_ft.to - column_ft.from, row_ft.to - row_ft.from);
				if (current_it == null) {
					Rectangle row_snippet = new Rectangle(column_ft.from,
							row_ft.from + row_offset, column_ft.to
									- column_ft.from, 1);
					current_it = cellIterator(row_snippet);
				}
				while (current_it.hasNext()) {
					CellElement ce = (CellElement) current_it.next();
					// Cells starting above the scanned row were already produced on their own
					// first row. For range [10,15) at offset 2 the strip is row 12, and a cell
					// starting at row 11 with span 3 is skipped.
					if (row_offset > 0 && ce.getRow() < row_ft.from + row_offset) { 
						continue;
					}
					Cell cell = intersectCell(ce, snippet, offsetColumnRow,
							column_line_array, row_line_array, columnWidthList,
							rowHeightList);
					if (cell != null) {
						next = cell;
						return true;
					}
				}
				current_it = null;
				// Once a column range is exhausted, its width is added so the next range's cells
				// land further right on the page.
				offsetColumnRow.x += column_ft.to - column_ft.from;
			}
			return false;
		}

		/**
		 * Counts how many column ranges and row ranges a cell rectangle overlaps and sums the
		 * overlapped columns and rows. Cells [3,7) over ranges [0,5) and [6,10) give widths 2 + 1
		 * = 3; it returns null when any overlapped range fails the subclass check.
		 */
		private IntersectObejct dealMergeRec(Rectangle cellRect) {
			int count = 0;
			int tmpWidth = 0;
			int tmpHeight = 0;
			for (int ci = 0; ci < column_line_array.length; ci++) {
				FT column_ft = column_line_array[ci];
				if (cellRect.x < column_ft.to && column_ft.from < cellRect.x+cellRect.width) {
					if(!isCellBelongToThisColumnArea(ci)){
						return null; 
					}
					count++;
					tmpWidth +=  Math.min(column_ft.to, cellRect.x+cellRect.width)
					-  Math.max(cellRect.x,column_ft.from);
				}
			}
			
			for (int ri = 0; ri < row_line_array.length; ri++) {
				FT row_ft = row_line_array[ri];
				if (cellRect.y < row_ft.to && row_ft.from < cellRect.y+cellRect.height) {
					if(!isCellBelongToThisRowArea(ri)){
						return null; 
					}
					count++;
					tmpHeight += Math.min(row_ft.to,cellRect.y+cellRect.height)
					- Math.max(cellRect.y, row_ft.from);
				}
			}
			IntersectObejct io = new IntersectObejct();
			io.setCount(count);
			io.setTmpHeight(tmpHeight);
			io.setTmpWidth(tmpWidth);
			return io;
		}
		
		
		/**
		 * When count exceeds 1 (column and row ranges counted together), the cell is recorded as
		 * merged and emitted with the summed spans, so its pieces across several ranges join into
		 * one page cell. A zero sum falls back to the plain intersection size.
		 */
		private PageExportCellElement getValueFromMergeResult( PageExportCellElement returnCellElement,
								IntersectObejct io, CellElement ce,Rectangle intersectRect,
								Rectangle snippet){
			
			int count = io.getCount();
			int tmpWidth = io.getTmpWidth();
			int tmpHeight = io.getTmpHeight();
			
			if (count > 1) { // 合并当前的单元格到返回结果里,不进行缩进什么的
				this.mergedCellList.add(ce);
				tmpWidth = tmpWidth == 0 ? intersectRect.width : tmpWidth;
				tmpHeight = tmpHeight == 0 ? intersectRect.height : tmpHeight;
				returnCellElement = createPageExportCellElement(ce, offsetColumnRow.x
						+ intersectRect.x - snippet.x, offsetColumnRow.y
						+ intersectRect.y - snippet.y, tmpWidth, tmpHeight);
			}
			
			return returnCellElement;
		}

		// 将Report上的某个cell与snippet相交.
		protected PageExportCellElement intersectCell(
				CellElement ce,
				Rectangle snippet,
				Point offsetColumnRow,
				FT[] column_line_array,
				FT[] row_line_array,
				DynamicPixList columnWidthList, DynamicPixList rowHeightList) {
			Rectangle cellRect = new Rectangle(ce.getColumn(), ce.getRow(), ce
					.getColumnSpan(), ce.getRowSpan());
			Rectangle intersectRect = cellRect.intersection(snippet); // 交叉出的矩形,此矩形是由行列构成,不是物理上的像素长度
			PageExportCellElement returnCellElement = null;

			// 返回PageCellElement的原因:
			// 为了将Page上的合并单元格给出真正的原始Cell.
			CellPageAttr cellPageAttr = ce.getCellPageAttr() == null ? CellPageAttr.DEFAULT_CELLPAGEATTR
					: ce.getCellPageAttr();
			// Repeating cells are not clipped and keep their whole value, except subreports, which
			// are always clipped.
			boolean repeat = cellPageAttr.isRepeat()
					&& !(ce.getValue() instanceof ResultSubReport);
			Rectangle paint_area = null;
			Rectangle clip_area = null;
			if (!ComparatorUtils.equals(intersectRect, cellRect)) { // 整个面积不在此Page中
				if (!repeat) {
					int resolution = ClippedECPage.this.resolution;
					// 去掉左侧和顶部的部分,并生成裁切Image时用的clip_area
					paint_area = new Rectangle((int) columnWidthList
							.getRangeValue(intersectRect.x, cellRect.x,
									resolution), (int) rowHeightList
							.getRangeValue(intersectRect.y, cellRect.y,
									resolution), (int) columnWidthList
							.getRangeValue(cellRect.x, cellRect.x
									+ cellRect.width, resolution),
							(int) rowHeightList.getRangeValue(cellRect.y,
									cellRect.y + cellRect.height, resolution));
					clip_area = new Rectangle(-paint_area.x, -paint_area.y,
							(int) columnWidthList.getRangeValue(intersectRect.x,
									intersectRect.x + intersectRect.width,resolution),
							(int) rowHeightList.getRangeValue(intersectRect.y,
									intersectRect.y + intersectRect.height,resolution));
				}
				// A cell already emitted as merged yields null, which the caller treats as no cell
				// and moves past.
				if(mergedCellList.contains(ce)){
					return null; 
				}
				IntersectObejct io = dealMergeRec(cellRect);
				if (io==null) {
					return null;
				}
			
				returnCellElement = getValueFromMergeResult(returnCellElement,
						io,ce,intersectRect,snippet);
			}
			if(returnCellElement == null){
				returnCellElement = createPageExportCellElement(ce, offsetColumnRow.x
						+ intersectRect.x - snippet.x, offsetColumnRow.y
						+ intersectRect.y - snippet.y, intersectRect.width,
						intersectRect.height);
			}
			// Clip data is attached only for non-repeating cells that cross the snippet edge.
			if (paint_area != null) {
				returnCellElement.setBrokenCellInfo(new BrokenCellInfo(paint_area,
						clip_area, ce.getValue()));
			}
			checkCellElementValue(returnCellElement, ce, intersectRect, cellRect,
					paint_area, clip_area);
			return returnCellElement;
		}
		
		protected abstract boolean isCellBelongToThisRowArea(int rowIndex); 
		protected abstract boolean isCellBelongToThisColumnArea(int columnIndex);
		
		/**
		 * Image-type files are decoded to an image. On an IOException the error is logged and the
		 * file is kept. ImageIO.read itself returns null when no reader accepts the bytes.
		 */
		private Object resolveFRFile(FRFile frf, CellElement returnCellElement) {
			if (ComparatorUtils.equals("image", frf.getType())) {
				try {
					return ImageIO.read(new ByteArrayInputStream(frf.getBytes()));
				} catch (IOException e) {
					FRContext.getLogger().error(e.getMessage(), e);
					return frf;
				}
			} else {
				return frf;
			}
		}

		/**
		 * Value pipeline; its order matters because each step can expose a type handled by a later
		 * one: formula result, then page formula, then file, then Clob to String, then clipped
		 * rendering of strings.
		 */
		private void checkCellElementValue(CellElement returnCellElement,
				CellElement ce, Rectangle intersectRect, 
				Rectangle cellRect, Rectangle paintArea, Rectangle clipArea) {
			Object cellElementValue = returnCellElement.getValue();
			// Whenever the two differ the show value wins, so the exported value starts from the
			// source cell's show value.
			if (ce.getShowValue() != cellElementValue) {
				cellElementValue = ce.getShowValue();
			}
			if (cellElementValue instanceof Formula) {
				Formula fa = (Formula) cellElementValue;
				cellElementValue = fa.getResult();
			}
			if (cellElementValue instanceof PageCalObj) {
				cellElementValue = resolvePageCalObj(ce, (PageCalObj) cellElementValue);
			}
			if (cellElementValue instanceof FRFile) {
				cellElementValue = resolveFRFile((FRFile)cellElementValue, returnCellElement);
			}
			if(cellElementValue instanceof Clob) {
				cellElementValue = DataUtils.clob2String((Clob) cellElementValue);
			}
			
			cellElementValue = resolveStringValue(paintArea, clipArea,
					cellElementValue, returnCellElement, ce);

			returnCellElement.setValue(cellElementValue);

			// Hyperlink parameters holding page formulas are rewritten in place in the group
			// returned by the source cell.
			NameJavaScriptGroup nameJSGroup = ce.getNameHyperlinkGroup();
			if (nameJSGroup != null) {
				dealWithNameJSGroup(nameJSGroup);
			}
		}

		/**
		 * Only clipped String values change. If the full width is visible, the text is clipped as
		 * a block. Otherwise it is painted, as HTML or plain content, into an ARGB image the size
		 * of the visible area, over the cell background or white, and the image replaces the
		 * string.
		 */
		private Object resolveStringValue(Rectangle paintArea,
				Rectangle clipArea, Object cellElementValue,
				CellElement returnCellElement, CellElement ce) {
			if (paintArea != null && cellElementValue instanceof String) {
				if (paintArea.width == clipArea.width
						&& !(cellElementValue instanceof Image)) {
					return PaintUtils.clipBlockValue(cellElementValue,
							returnCellElement.getStyle(), paintArea, clipArea,
							resolution);
				} else {
					// 需要画在image中,以多余部分的裁切.
					boolean isShowAsHTML = (ce.getCellGUIAttr() != null && ce
							.getCellGUIAttr().isShowAsHTML());

					BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(
							clipArea.width, clipArea.height, BufferedImage.TYPE_INT_ARGB);
					Graphics2D buffered_g2d = bufferedImage.createGraphics();
					buffered_g2d.setPaint(Color.white);
					Background bg = ce.getStyle().getBackground();
					if (bg == null) {
						bg = ColorBackground.getInstance(Color.white);
					}
					bg.paint(buffered_g2d, new Rectangle2D.Double(0, 0,
							clipArea.width, clipArea.height));
					if (isShowAsHTML) {
						PaintUtils.paintHTMLContent(buffered_g2d,
								(String) cellElementValue, resolution, ce
										.getStyle(), paintArea, clipArea);
					} else {
						Style.paintContent(buffered_g2d, cellElementValue,
								resolution, ce.getStyle(), paintArea, clipArea);
					}
					bufferedImage.flush();
					buffered_g2d.dispose();
					return bufferedImage;
				}
			}
			return cellElementValue;
		}

		/**
		 * Re-evaluates only formula parameters whose result is PageCalObj.MARK, using this
		 * iterator's page calculator; an evaluation error is logged and the parameter is left
		 * unchanged.
		 */
		private void dealWithNameJSGroup(NameJavaScriptGroup nameJSGroup) {
			for (int i = 0; i < nameJSGroup.size(); i++) {
				NameJavaScript nj = nameJSGroup.getNameHyperlink(i);
				if (nj != null && nj.getJavaScript() != null) {
					JavaScript js = nj.getJavaScript();
					ParameterProvider[] pp = js.getParameters();
					for (int j = 0; j < pp.length; j++) {
						if (pp[j].getValue() instanceof Formula) {
							Object result = ((Formula)pp[j].getValue()).getResult();
							if (result == PageCalObj.MARK) {
								PageCalObj pj = new PageCalObj(
										((Formula) pp[j].getValue()).getContent());
								try {
									pp[j].setValue(pj.resolve(calculator));
								} catch (UtilEvalError e) {
									FRContext.getLogger().error(e.getMessage());
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Blank content yields null. The lock is the page's monitor, and Java monitors are
		 * reentrant, so nested resolution from the namespace on the same thread proceeds. Results,
		 * including null after an error, are cached by statement text; a cell met again while its
		 * own formula is still evaluating raises DeathCycleException.
		 */
		private Object resolvePageCalObj(CellElement ce, PageCalObj pcObj) {
			if (pcObj == null || StringUtils.isBlank(pcObj.getContent())) {
				return null;
			}
			synchronized (ClippedECPage.this) {
				String statement = pcObj.getContent();
				if (executed_statement_map == null) {
					executed_statement_map = new HashMap(4);
				}
				if (executed_statement_map.containsKey(statement)) {
					return executed_statement_map.get(statement);
				}
				if (executing_cr_set == null) {
					executing_cr_set = new HashSet(8);
				}
				if (executing_cr_set.contains(ce)) {
					throw new DeathCycleException("Death cycle exists: "
							+ executing_cr_set);
				}
				executing_cr_set.add(ce);

				Object result;
				try {
					result = pcObj.resolve(calculator);
				} catch (UtilEvalError e) {
					String message = "error happens at calculating formula"
							+ "\ncell is " + ce + "\nformula expression is "
							+ pcObj.getContent() + "\nerror message is "
							+ e.getMessage();
					FRContext.getLogger().error(message);
					result = null;
				}
				// The cell leaves the in-progress set only after evaluation returns or its
				// UtilEvalError is caught.
				executing_cr_set.remove(ce);
				executed_statement_map.put(statement, result);
				return result;
			}
		}

		/**
		 * Answers page-level variables: in-page column and row references, $$page_number and
		 * $$totalPage_number shifted by the first page number, and plain column and row references
		 * read from the source case. With first page 5, page 2 reports 6.
		 */
		private class PageCalNameSpace extends AbstractNameSpace {
			PageCalNameSpace() {
			}

			public Object getVariable(Object var, CalculatorProvider calculator) {
				if (var instanceof ColumnRowRangeInPage) {
					var = ((ColumnRowRangeInPage) var).getAtom();
					if (var instanceof ColumnRowRange) {
						int crr_area[] = ExecutedReportNameSpaceUtils
								.dealWithColumnRowRange((ColumnRowRange) var);
						// A first element of Integer.MAX_VALUE from the area helper means no
						// usable area, answered with Primitive.NULL.
						if (crr_area[0] == Integer.MAX_VALUE) {
							return Primitive.NULL;
						} else {
							return resolveColumnRowInPageIntersect(calculator,
									crr_area[0], crr_area[1], crr_area[2],
									crr_area[3]);
						}
					} else {
						return null;
					}
				}
				if (ComparatorUtils.equals("$$totalPage_number", var)) {
					return new Integer(getTotalPageNumber() + getFirstPageNumber()
							- 1);
				}
				if (ComparatorUtils.equals("$$page_number", var)) {
					return new Integer(getCurrentPageNumber()
							+ getFirstPageNumber() - 1);
				}
				if (var instanceof ColumnRowRange) {
					int crr_area[] = ExecutedReportNameSpaceUtils
							.dealWithColumnRowRange((ColumnRowRange) var);
					if (crr_area[0] == Integer.MAX_VALUE) {
						return Primitive.NULL;
					} else {
						return resolveColumnRowIntersect(calculator,
								crr_area[0], crr_area[1], crr_area[2],
								crr_area[3]);
					}
				}
				return null;
			}

			/**
			 * A referenced cell's formula result may itself be a page formula, which re-enters
			 * resolvePageCalObj and its cycle check.
			 */
			private Object dealWithCellElemenetValue(CellElement ce) {
				Object cv = ce.getValue();
				if (cv instanceof Formula) {
					Formula fa = (Formula) cv;
					cv = fa.getResult();
				}
				if (cv instanceof PageCalObj) {
					cv = resolvePageCalObj(ce, (PageCalObj) cv);
				}
				return cv;
			}

			// 根据输入的列行取出页面中对应的cell
			private Object resolveColumnRowInPageIntersect(
					CalculatorProvider cal, int column, int row, int width,int height) {
				int[] oiRowIntList = source_element_case.getRowMappingArray();
				int[] oiColumnIntList = source_element_case
						.getColumnMappingArray();
				if (oiRowIntList == null || oiColumnIntList == null) {
					return Primitive.NULL;
				} else {
					List resVList = new ArrayList();
					// (index,oi_row)
					IntList rowList = new IntList(getRowCount());
					IntList columnList = new IntList(getColumnCount());

					for (int r = row; r < row + height; r++) {
						for (int i = 0; i < row_line_array.length; i++) {
							// 得到report的坐标
							FT ft = row_line_array[i];
							for (int j = ft.from; j < ft.to; j++) {
								if (oiRowIntList[j] == r) {
									rowList.add(j);
								}
							}
						}
					}

					for (int c = column; c < column + width; c++) {
						for (int i = 0; i < column_line_array.length; i++) {
							// 得到report的坐标
							FT ft = column_line_array[i];
							for (int j = ft.from; j < ft.to; j++) {
								if (oiColumnIntList[j] == c) {
									columnList.add(j);
								}
							}
						}
					}
					// 将cell的值加入list
					addCellToList(resVList, rowList, columnList);
					return validResult(resVList);
				}
			}

			/**
			 * No values give Primitive.NULL, one gives that value (null becomes Primitive.NULL),
			 * and several are wrapped in an FArray.
			 */
			private Object validResult(List resVList) {
				Object res = null;
				switch (resVList.size()) {
				case 0:
					res = Primitive.NULL;
					break;
				case 1:
					res = resVList.get(0);
					break;
				default:
					res = new FArray(resVList);
					break;
				}
				return res == null ? Primitive.NULL : res;
			}

			/**
			 * Reads the source case directly without page mapping, skipping cells that do not
			 * exist.
			 */
			protected Object resolveColumnRowIntersect(CalculatorProvider c,
					int column, int row, int width, int height) {
				List resVList = new ArrayList();
				for (Iterator ceIt = source_element_case.intersect(column, row,
						width, height); ceIt.hasNext();) {
					CellElement ce = (CellElement) ceIt.next();
					if (!ce.isExist()) {
						continue;
					} else {
						resVList.add(dealWithCellElemenetValue(ce));
					}
				}
				return validResult(resVList);
			}

			/**
			 * Visits pairs row by row. Only cells with a row span above one are remembered, so a
			 * vertical merge met on several collected rows adds its value once.
			 */
			private void addCellToList(List resVList, IntList rowList,
					IntList columnList) {
				Set<CellElement> repeat = new HashSet<CellElement>();
				for (int ri = 0; ri < rowList.size(); ri++) {
					for (int ci = 0; ci < columnList.size(); ci++) {
						// 将ce和rowspan取出来
						CellElement ce = source_element_case.getCellElement(
								columnList.get(ci), rowList.get(ri));
						if (!ce.isExist() || repeat.contains(ce)) {
							continue;
						} 
						int CERowSpan =ce.getRowSpan();
						if (CERowSpan > 1){
							repeat.add(ce);
						}
						resVList.add(dealWithCellElemenetValue(ce));
					}
				}
			}
		}
	}
	/**
	 * Walks row ranges in order, then each source row in the range, then the column ranges through
	 * iterate_columns_by_row; current_ri and current_row let findNext resume mid-range.
	 * offsetColumnRow.y advances once per range because the page row comes from the intersection's
	 * offset inside the range.
	 */
	private class PageCellIterator extends RPCellIterator {
		private int current_ri = 0;
		private int current_row = 0;

    private PageCellIterator() {
      super();
      // The base constructor leaves offsetColumnRow unset, so it must exist before the first
      // findNext.
      offsetColumnRow = new Point(0, 0);
      findNext();
		}

    protected void findNext() {
			for (int ri = current_ri; ri < row_line_array.length; ri++) {
				FT row_ft = row_line_array[ri];
				current_ri = ri;
				for (int seq_row = current_row; seq_row < (row_ft.to - row_ft.from); seq_row++) {
					current_row = seq_row;
					if (iterate_columns_by_row(row_ft, seq_row)) {
						return;
          }
          // After a row is done, the column cursor and x origin return to the first column range.
          current_ci = 0;
          offsetColumnRow.x = 0;
				}
				// When a range is finished, its height moves the y origin down for the next range.
				current_row = 0;
        offsetColumnRow.y += (row_ft.to - row_ft.from);
        }
			next = null;
    }

		/**
		 * The whole-page iterator accepts every range, so a merged cell spanning several ranges is
		 * always joined.
		 */
		protected boolean isCellBelongToThisColumnArea(int columnIndex) {
			return true;
		}

		protected boolean isCellBelongToThisRowArea(int rowIndex) {
			return true;
		}

	}
	/**
	 * Yields the cells of one page row: it locates the row range and offset, then scans that
	 * single source row once.
	 */
	private class PageRowIterator extends RPCellIterator {
		private int current_ri = -1;
		private int row_offset = -1;

    private PageRowIterator(int row_index) {
      super();
      offsetColumnRow = new Point(0, initial_row_of_offset_columnrow(row_index));
      findNext();
    }

    // 寻找初始行在column_row_offset中的Y值
		protected int initial_row_of_offset_columnrow(int row_index) {
			int row = row_index;
			for (int i = 0; i < row_line_array.length; i++) {
				FT row_ft = row_line_array[i];
				int range = row_ft.to - row_ft.from;
				if (range > row) {
					current_ri = i;
					row_offset = row;
					break;
				}
				row = row - range;
			}
			return row_index - row;
		}

    protected void findNext() {
			if (current_ri == -1) {
				// Out-of-range row: next stays null and hasNext is false from the start.
				return;
      }
      FT row_ft = row_line_array[current_ri];
      if (iterate_columns_by_row(row_ft, row_offset)) {
        return;
			}
			next = null;
		}

		// 表元是否属于本页: 所在列区域不早于当前列区域,
		// 所在行区域不早于当前行区域
		protected boolean isCellBelongToThisColumnArea(int columnIndex) {
			return current_ci <= columnIndex;
		}

		protected boolean isCellBelongToThisRowArea(int rowIndex) {
			return current_ri <= rowIndex;
		}

	}

	/**
	 * 页面悬浮元素的迭代器
	 * 
	 */
	private class PageFloatIterator implements Iterator {
		private Iterator current_it;

		private FloatElement next = null;
		private int resolution;

    private PageFloatIterator() {
			resolution = ClippedECPage.this.resolution;
      current_it = source_element_case.floatIterator();

      findNext();
    }
    /**
		 * 是否有下一个浮动元素.
		 * 
		 * @return 有 返回true
		 */
		public boolean hasNext() {
      return next != null;
		}

    /**
     * 返回下一个浮动元素.
     *
     * @return 下一个浮动元素.
     * @throws java.util.NoSuchElementException 没有下一个浮动元素.
     */
    public Object next() {
			if (!hasNext()) {
				throw new NoSuchElementException("At last element");
			}
			FloatElement fe = next;
      findNext();
			return fe;
		}
    /**
     * 不支持删除浮动元素.
     *
     * @throws java.lang.UnsupportedOperationException
     */
    public void remove() {
			throw new UnsupportedOperationException();
		}

		// 找到下一个. 在该Page上的Float.
		private void findNext() {
			while (current_it.hasNext()) {
				Point offsetColumnRow = new Point(0, 0);
				FloatElement flotEl = (FloatElement) current_it.next();
				for (int ci = 0; ci < column_line_array.length; ci++) {
					FT column_ft = column_line_array[ci];

					for (int ri = 0; ri < row_line_array.length; ri++) {
						FT row_ft = row_line_array[ri];
						Rectangle snippet = new Rectangle(column_ft.from,
								row_ft.from, column_ft.to - column_ft.from,
								row_ft.to - row_ft.from);
						// The snippet's pixel rectangle is measured from source column and row
						// zero, matching the float's own source-pixel position.
						Rectangle snippetPX = new Rectangle(
								(int) columnWidthList.getRangeValueFromZero(
										snippet.x, resolution), (int) rowHeightList
										.getRangeValueFromZero(snippet.y, resolution),
								(int) columnWidthList.getRangeValue(snippet.x,
										snippet.x + snippet.width, resolution),
								(int) rowHeightList.getRangeValue(snippet.y,
										snippet.y + snippet.height, resolution));
						FloatElement returnflt = intersectFloatElement(flotEl,
								snippet, snippetPX, offsetColumnRow, columnWidthList,
								rowHeightList);
						if (returnflt != null) {
							next = returnflt;
							return;
						}
						offsetColumnRow.y += row_ft.to - row_ft.from;
					}
					offsetColumnRow.y = 0;
					offsetColumnRow.x += column_ft.to - column_ft.from;
				}
			}
			next = null;
		}

		// 将Report上的某个FloatElement与snippet相交.
		private FloatElement intersectFloatElement(FloatElement flotEl,
				Rectangle snippet, Rectangle snippetPX, Point offsetColumnRow,
				DynamicPixList columnWidthList, DynamicPixList rowHeightList) {
			Rectangle flotRectPX = new Rectangle(flotEl
					.getLeftDistance().toPixI(resolution), flotEl
					.getTopDistance().toPixI(resolution), flotEl
					.getWidth().toPixI(resolution), flotEl
					.getHeight().toPixI(resolution));
			Rectangle intersectRectPX = snippetPX.intersection(flotRectPX);
			// Floats that only touch the snippet edge, with zero width or height of overlap, are
			// left out.
			if (intersectRectPX.width <= 0 || intersectRectPX.height <= 0) {
				return null;
			}
			try {
				flotEl = (FloatElement) flotEl.deriveFloatElement(FU.valueOfPix(
						intersectRectPX.x, resolution), FU.valueOfPix(
						intersectRectPX.y, resolution), FU.valueOfPix(
						intersectRectPX.width, resolution), FU.valueOfPix(
						intersectRectPX.height, resolution));

				// 处理顶部的anchor local, 或左侧anchor local为空时的情况.
				// 跨页时将其设置大点.

				if (flotRectPX.y < snippetPX.y
						&& flotRectPX.y + flotRectPX.height > snippetPX.y) {
					flotEl.setTopDistance_inClippedPage(FU.getInstance(1));
				}
				if (flotRectPX.x < snippetPX.x
						&& flotRectPX.x + flotRectPX.width > snippetPX.x) {
					flotEl.setLeftDistance_inClippedPage(FU.getInstance(1));
				}
			} catch (CloneNotSupportedException e) {
				// Without a derived copy, the element in hand receives the intersection geometry
				// directly.
				FRContext.getLogger().error(e.getMessage(), e);
				flotEl.setLeftDistance(FU.valueOfPix(intersectRectPX.x,
						resolution));

				flotEl.setTopDistance(FU.valueOfPix(intersectRectPX.y,
						resolution));

				flotEl.setWidth(FU.valueOfPix(intersectRectPX.width,
						resolution));
				flotEl.setHeight(FU.valueOfPix(intersectRectPX.height,
						resolution));
			}

			return flotEl;
		}
	}

	/**
	 * Writes the cells, the floats, the FU widths and heights as comma-joined lists, and the pixel
	 * lists at 96 dpi. Those last two calls leave 96 in the shared resolution field; the cells and
	 * floats above were clipped at the earlier value.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("CellElementList");

		Iterator cellIt = cellIterator();
		while (cellIt.hasNext()) {
			Object ob = cellIt.next();
			if (!(ob instanceof CellElement)) {
				continue;
			}
			ReportXMLUtils.writeReportPageCellElement(writer, (PageExportCellElement)ob);
		}

		writer.end();

		writer.startTAG("FloatElementList");

		Iterator flotIt = floatIterator();
		while (flotIt.hasNext()) {
			Object ob = flotIt.next();
			if (!(ob instanceof FloatElement)) {
				continue;
			}
			FloatElement flot = (FloatElement) ob;
			ReportXMLUtils.writeFloatElement(writer, flot);
		}

		writer.end();

    long widthArray[] = new long[getColumnCount()];

    for (int i = 0; i < widthArray.length; i++) {
      widthArray[i] = getColumnWidth(i).toFU();
    }

    writer.startTAG("WIDTH").textNode(BaseUtils.toLongArrayString(widthArray, ',')).end();

    long heightArray[] = new long[getRowCount()];
    for (int i = 0; i < heightArray.length; i++) {
      heightArray[i] = getRowHeight(i).toFU();
    }
    writer.startTAG("HEIGHT").textNode(BaseUtils.toLongArrayString(heightArray, ',')).end();

		writer.startTAG("PixWidth");
		BaseXMLUtils.writeDynamicNumberList(writer,
				getColumnWidthDynamicPixList(96));
		writer.end();

		writer.startTAG("PixHeight");
		BaseXMLUtils.writeDynamicNumberList(writer,
				getRowHeightDynamicPixList(96));
		writer.end();
	}

	/**
	 * Delegates to the superclass clone.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Rebuilds a page from writeXML output and answers every data accessor from the parsed cell
	 * case, float list and size arrays instead of a source report; the line arrays and index lists
	 * of the base stay null.
	 */
	public static class XMLClippedReportPage extends ClippedECPage implements
			XMLReadable {
		private CellCase cellCase = new DefaultCellCase();

		private List floatElementList = new ArrayList();

		private long columnWidthArray[];

		private long rowHeightArray[];

		private DynamicNumberList colPixList;
		
		private DynamicNumberList rowPixList;

		public Iterator cellIterator() {
			return cellCase.cellIterator();
		}

		public int getColumnCount() {
			return cellCase.getColumnCount();
		}

		public FU getColumnWidth(int column) {
			return FU.getInstance(columnWidthArray[column]);
		}

		public Iterator getRow(int rowIndex) {
			return cellCase.getRow(rowIndex);
		}

		public DynamicNumberList getColumnWidthDynamicPixList() {
			return colPixList;
		}

		public DynamicNumberList getRowHeightDynamicPixList() {
			return rowPixList;
		}

		public int getRowCount() {
			return cellCase.getRowCount();
		}

		public FU getRowHeight(int row) {
			return FU.getInstance(rowHeightArray[row]);
		}

		public Iterator floatIterator() {
			return floatElementList.iterator();
		}

		public void readXML(XMLableReader reader) {
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {

						String tagName = reader.getTagName();

						if ("CellElementList".equals(tagName)) {
							reader.readXMLObject(new XMLReadable() {
								public void readXML(XMLableReader reader) {
									if (reader.isChildNode()) {
										CellElement cell = new PageExportCellElement();
										reader.readXMLObject(cell);
										cellCase.add(cell, true);
									}
								}
							});
						} else if ("FloatElementList".equals(tagName)) {
							ReportXMLUtils.readFloatElementList(reader,
									floatElementList, XMLClippedReportPage.this);
						} else if ("WIDTH".equals(tagName)) {
							// One FU value per page column, in the order written by writeXML;
							// getColumnWidth wraps the entry at the given index.
							columnWidthArray = BaseUtils.toLongArrayFromStr(
									reader.getElementValue(), ',');
						} else if ("HEIGHT".equals(tagName)) {
							rowHeightArray = BaseUtils.toLongArrayFromStr(
									reader.getElementValue(), ',');
						} else if ("PixWidth".equals(tagName)) {
							colPixList = BaseXMLUtils
									.readDynamicNumberList(reader);
						} else if ("PixHeight".equals(tagName)) {
							rowPixList = BaseXMLUtils
								.readDynamicNumberList(reader);
						} else if ("ClippedAttr".equals(tagName)){
							// Offsets come from the ClippedAttr x and y attributes, each 0 when
							// absent.
							offsetX = FU.getInstance(reader.getAttrAsLong("x", 0));
							offsetY = FU.getInstance(reader.getAttrAsLong("y", 0));
						}
					}
				}
			});
		}

	}

	// 空的ClippedReportPage, 没有任何单元格和悬浮元素的页面
	public static class EmptyClippedReportPage extends ClippedECPage {
		/**
		 * A new, default page attribute is returned on each call; every other accessor reports
		 * zero size or no elements.
		 */
		public ReportPageAttrProvider getReportPageAttr() {
			return new ReportPageAttr();
		}

		public DynamicNumberList getColumnWidthDynamicPixList() {
			return new DynamicNumberList(0, 0);
		}

		public DynamicNumberList getRowHeightDynamicPixList() {
			return new DynamicNumberList(0, 0);
		}

		public Iterator cellIterator() {
			return emptyIterator;
		}

		public int getColumnCount() {
			return 0;
		}

		public FU getColumnWidth(int column) {
			return UNIT.ZERO;
		}

		public Iterator getRow(int rowIndex) {
			return emptyIterator;
		}

		public int getRowCount() {
			return 0;
		}

		public FU getRowHeight(int row) {
			return UNIT.ZERO;
		}

		public Iterator floatIterator() {
			return emptyIterator;
		}
	}
	
	//交叉对象
	private static class IntersectObejct{
		protected int count = 0;
		protected int tmpWidth = 0;
		protected int tmpHeight = 0;
		public IntersectObejct(){}
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public int getTmpWidth() {
			return tmpWidth;
		}
		public void setTmpWidth(int tmpWidth) {
			this.tmpWidth = tmpWidth;
		}
		public int getTmpHeight() {
			return tmpHeight;
		}
		public void setTmpHeight(int tmpHeight) {
			this.tmpHeight = tmpHeight;
		}
	}

	/**
	 * Shared iterator for empty pages; hasNext is always false, next returns null instead of
	 * throwing, and remove does nothing.
	 */
	private static Iterator emptyIterator = new Iterator() {
		public void remove() {
		}

		public Object next() {
			return null;
		}

		public boolean hasNext() {
			return false;
		}
	};
}
