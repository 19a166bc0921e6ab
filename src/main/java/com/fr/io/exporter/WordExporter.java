/*
 * Writes a computed workbook as Word-compatible RTF through iText's RtfWriter2, either page by
 * page here or, when the export attributes ask for a table, through WordTableExporter. For each
 * page, the paper size, margins and header/footer are set on the shared Document first. Then a
 * Table sized to the clipped page's grid is filled with one RtfCell per printable cell element,
 * hidden columns and rows are removed, row heights are fixed, and the table is added. Painters,
 * HTML that fails to convert, and cells flagged by checkShowAsImage are rasterized at 96 dpi and
 * scaled to points. Header and footer bands become a three-column text table or, when they hold
 * images or a background, one rendered picture.
 */
package com.fr.io.exporter;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.headerfooter.ImageHFElement;
import com.fr.base.headerfooter.NumberOfPageHFElement;
import com.fr.base.headerfooter.PageNumberHFElement;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.core.ExporterUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.RichTextConverter;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Row;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.field.RtfPageNumber;
import com.lowagie.text.rtf.headerfooter.RtfHeaderFooter;
import com.lowagie.text.rtf.headerfooter.RtfHeaderFooterGroup;
import com.lowagie.text.rtf.style.RtfFont;
import com.lowagie.text.rtf.table.RtfBorderGroup;
import com.lowagie.text.rtf.table.RtfCell;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.Format;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

public class WordExporter extends AbstractAppExporter {
	/**
	 * Word 导出的分辨率
	 */
	protected static final int EXPORT_RESOLUTION = 72;
	/**
	 * Charset number handed to RtfFont once the font family name has been re-encoded in
	 * frFont2RTFFont; 0 is used instead if that re-encoding fails.
	 */
	private static final int DEFAULT_CHARSET = 134;
	/**
	 * Table width is given as a percentage of the page's content width; this is the full-width
	 * factor applied in initTable.
	 */
	private static final float TABLE_WIDTH_PERCENT = 100f;
	//页眉页脚表格宽度
	private static final float HEAD_FOOT_WIDTH = 108f;
	//图片导出时的缩放比例
	private static final float IMAGE_PERCENT = 75f;
	//行高换算系数
	private static final int CAL_ROW_HEIGHT_ARG = 20;
	//间距
	private static final float SPACING_ARG = 0.5F;
	//行间距
	private static final float LEADING_ARG = 1.2F;
	//内边距换算系数
	private static final int PADDING_ARG = 20;

	/**
	 * Builds the page set from the workbook's paper settings, sends it to page mode or table mode,
	 * then releases it after the chosen exporter returns.
	 */
	public void export(OutputStream out, ResultWorkBook book) throws Exception {
		PageSetProvider pageSet = book.generateReportPageSet(ReportUtils
				.getPaperSettingListFromWorkBook(book)).traverse4Export();
		// 按分页模式或表格模式导出
		ReportExportAttr re = book.getReportExportAttr();
		// Page mode is used whenever the export attribute or its Word part is missing.
		if (isExportAsPage(re)) {
			export(out, pageSet);
		} else {
			new WordTableExporter().export(out, pageSet);
		}
		pageSet.release();
	}

	/**
	 * Writes the pages in order into one RTF document bound to out. The loop ends at the first
	 * null page, and each page after the first starts with newPage so every report page begins a
	 * new Word page.
	 */
	@Override
	public void export(OutputStream out, PageSetProvider pageSet)
			throws Exception {
		// 全分页导出到word
		Document document = new Document();
		// getInstance attaches the RTF writer to the document, so it has to happen before open for
		// anything to reach out.
		RtfWriter2.getInstance(document, out);
		document.open();
		for (int index = 0; index < pageSet.size(); index++) {
			ReportPageProvider reportPage = pageSet.getPage(index);
			if (reportPage == null) {
				break;
			}
			if (index != 0) {
				document.newPage();
			}
			addCertainPage(reportPage, index, document);
		}
		if (document != null) {
			document.close();
		}
	}

	/**
	 * Works like the full export but writes only pages whose zero-based index is in pageIds.
	 * Output order follows the page set, not pageIds, and duplicate ids have no effect. A null
	 * page ends the loop even if later ids were requested.
	 */
	public void exportPage(OutputStream out, PageSetProvider pageSet,
			int[] pageIds) throws Exception {
		// 部分分页导出到word
		Document document = new Document();
		RtfWriter2.getInstance(document, out);
		document.open();
		// Counts pages actually written, so newPage goes only between selected pages and never
		// before the first one written.
		int cnt = 0;
		for (int index = 0; index < pageSet.size(); index++) {
			if (ArrayUtils.contains(pageIds, index)) {
				ReportPageProvider reportPage = pageSet.getPage(index);
				if (reportPage == null) {
					break;
				}
				if (cnt != 0) {
					document.newPage();
				}
				addCertainPage(reportPage, index, document);
				cnt++;
			}
		}
		document.close();
	}

	/**
	 * Paper setup runs before the table is built because initTable reads the document's page size
	 * and margins to turn column widths into a percentage. Pages that ExporterUtils.support cannot
	 * clip still get their paper setting but add no content.
	 */
	private void addCertainPage(ReportPageProvider reportPage, int index,
			Document document) throws Exception {
		initPaperSetting(reportPage, document, index);
		ClippedPageProvider clipped = ExporterUtils.support(reportPage);
		if (clipped == null) {
			return;
		}
		int cols = clipped.getColumnCount();
		int rows = clipped.getRowCount();
		// Both dimensions are clamped to at least one, so an empty page still yields a valid 1x1
		// table.
		Table table = new Table(Math.max(1, cols), Math.max(1, rows));
		initTable(table, reportPage, cols, clipped, document);
		addToTable(clipped, table);
		adjustRowHeight(clipped, table, document);
		document.add(table);
	}

	/**
	 * Deletes zero-width columns from the right, so each deletion leaves the indices of the
	 * columns still to be checked unchanged. It then trims rows the table gained beyond the
	 * clipped page's row count. A column whose deletion fails is logged and kept.
	 */
	private void removeHiddenColRow(ClippedPageProvider clipped, Table table) {
		for (int i = clipped.getColumnCount() - 1; i >= 0; i--) {
			if (clipped.getColumnWidth(i).equal_zero()) {
				try {
					table.deleteColumn(i);
				} catch (BadElementException e) {
					FRContext.getLogger().error(e.getMessage());
				}
			}
		}

		for (int i = table.size() - 1; i >= clipped.getRowCount(); i--) {
			table.deleteRow(i);
		}
	}

	/**
	 * Runs after the cells are placed. It walks rows bottom-up so deleting a zero-height row does
	 * not shift rows still to visit. Each remaining row is set to its height in points times 20
	 * (twips), negated, and the heights are summed. If the sum plus 2 exceeds the content height,
	 * the overflow is rounded up and taken entirely from the tallest row: rows totalling 790
	 * against 780 of content give 12, so a tallest row of 100 becomes 88, written as -1760.
	 */
	private void adjustRowHeight(ClippedPageProvider clipped, Table table,
			Document document) {
		removeHiddenColRow(clipped, table);
		float all_height = 0;
		float max_row_height = 0;
		// Starts at the last row, is replaced only when a taller visible row is found, and is
		// decremented for each deleted row.
		int max_row_index = clipped.getRowCount() - 1;
		for (int j = clipped.getRowCount() - 1; j >= 0; j--) {
			if (clipped.getRowHeight(j).equal_zero()) {
				table.deleteRow(j);
				max_row_index--;
			} else {
				Row row = table.getRow(j);
				float rowheight = clipped.getRowHeight(j).toPixI(EXPORT_RESOLUTION);
				row.setHeight((int) (rowheight * -1 * CAL_ROW_HEIGHT_ARG));
				all_height += rowheight;
				if (rowheight > max_row_height) {
					max_row_height = rowheight;
					max_row_index = j;
				}
			}
		}

		float content_height = document.getPageSize().getHeight()
				- document.topMargin() - document.bottomMargin();
		float extra_height = all_height - content_height + 2;
		if (extra_height > 0) {
			int eh = (int) extra_height;
			// Manual ceiling: an overflow of 12.3 becomes 13, so the shrink always covers the
			// whole excess.
			if (extra_height - eh > 0) {
				eh++;
			}
			Row row = table.getRow(max_row_index);
			row.setHeight((int) ((max_row_height - eh) * -1 * CAL_ROW_HEIGHT_ARG));
		}
	}

	/**
	 * Page-mode entry that places cells from row 0 with no row offset.
	 */
	protected int addToTable(ClippedPageProvider clipped, Table table) {
		return addToTable(clipped, table, 0, 0);
	}

	/**
	 * Places each printable cell element at its grid position, shifted down by temp_page_row.
	 * Returns the largest row reached past any placed cell, starting from last_row. Cells with
	 * both print-content and print-background off are skipped, as are cells whose spanned width or
	 * height sums to zero. An exception stops the loop and is logged, and the rows reached so far
	 * are returned.
	 */
	protected int addToTable(ClippedPageProvider clipped, Table table,
			int last_row, int temp_page_row) {
		Cell cell;
		try {
			Iterator cellItr = clipped.cellIterator();

			// Range sums over these lists give each cell's spanned size and show which rows are
			// hidden.
			DynamicUnitList columnWidthList = ReportHelper
					.createColumnWidthList((CellElementCaseGetter) clipped);
			DynamicUnitList rowHeightList = ReportHelper
					.createRowHeightList((CellElementCaseGetter) clipped);

			while (cellItr.hasNext()) {
				CellElement cellElement = (CellElement) cellItr.next();
				CellGUIAttr cg = cellElement.getCellGUIAttr();
				if (cg != null && (!cg.isPrintContent() && !cg.isPrintBackground())) {
					continue;
				}
				int row = cellElement.getRow();
				int column = cellElement.getColumn();
				cell = createCellFromCellElement(cellElement, columnWidthList, rowHeightList);
				if (cell != null && columnWidthList.getRangeValue(column, column + cellElement.getColumnSpan()).not_equal_zero() && rowHeightList.getRangeValue(row, row + cellElement.getRowSpan()).not_equal_zero()) {
					int range = row + cellElement.getRowSpan();
					// 跳过高度为0的行
					for (; row < range && !rowHeightList.get(row).more_than_zero(); row++) {
						;
					}
					table.addCell(cell, row + temp_page_row, column);
					last_row = Math.max(last_row, row + temp_page_row
							+ cellElement.getRowSpan());
				}
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
		return last_row;
	}

	/**
	 * Returns true at the first page whose header height is nonzero, scanning until a null page or
	 * the end of the set.
	 */
	private boolean hasHeaderFooter(PageSetProvider pageSet) {
		int len = pageSet.size();
		for (int index = 0; index < len; index++) {
			ReportPageProvider reportPage = pageSet.getPage(index);
			if (reportPage == null) {
				break;
			}
			ReportSettingsProvider rs = reportPage.getReportSettings();
			if (!rs.getHeaderHeight().equal_zero() || !rs.getHeaderHeight().equal_zero()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only an explicit Word attribute marked export-as-table turns page mode off.
	 */
	private boolean isExportAsPage(ReportExportAttr re) {
		return re == null || re.getWordExportAttr() == null
				|| !re.getWordExportAttr().isExportAsTable();
	}

	/**
	 * Paper size and margins are converted at 72 pixels per inch, so one pixel equals one point,
	 * the unit iText page sizes use.
	 */
	protected void initPaperSetting(ReportPageProvider reportPage,
			Document document, int index) {

		float reportWidth = reportPage.getPaperWidth().toPixF(72);
		float reportHeight = reportPage.getPaperHeight().toPixF(72);

		// 检查各页纸张大小是否一致
		checkIsDifferentPageSize(document, reportWidth, reportHeight, index);

		dealWithHeaderFooter(reportPage, document);

		// The size check before this runs while the document still holds the previous page's size,
		// so setPageSize must come after it.
		Rectangle rectangle = new Rectangle(reportWidth, reportHeight);

		document.setPageSize(rectangle);

		document.setMargins(reportPage.getMarginLeft().toPixF(72),
				reportPage.getMarginRight().toPixF(72), reportPage
						.getMarginTop().toPixF(72), reportPage.getMarginBottom()
						.toPixF(72));
	}

	/**
	 * Sets up a table with no border, padding or spacing, whose default cell matches the page
	 * background, and sizes columns from the clipped page at 72 dpi. Width is a percentage of the
	 * content width: columns summing to 450 points on a 600-point page with 75-point side margins
	 * give 450 / 450 * 100 = 100. Failures are logged and leave the table as configured so far.
	 */
	protected void initTable(Table table, ReportPageProvider reportPage,
			int cols, ClippedPageProvider clipped, Document document) {
		try {
			table.setBorder(Cell.NO_BORDER);
			ReportSettingsProvider reportSettings = reportPage
					.getReportSettings();
			Background background = reportSettings.getBackground();
			// White is the fallback for the default cell; the table's own background is set only
			// for a solid color background.
			Color color = Color.white;
			if (background != null && (background instanceof ColorBackground)) {
				color = ((ColorBackground) background).getColor();
				table.setBackgroundColor(color);
			}
			table.setAlignment(4);
			//default cell
			table.setDefaultCell(createDefaultCell(color));
			//fill the empty cells
			table.setAutoFillEmptyCells(true);
			//no cell padding
			table.setPadding(0);
			//no cell spacing
			table.setSpacing(0);

			float[] columnWidthArrayFloat = new float[cols];
			float width = 0;
			for (int col = 0; col < cols; col++) {
				columnWidthArrayFloat[col] = clipped.getColumnWidth(col).toPixF(72);
				width += columnWidthArrayFloat[col];
			}

			float spacing = document.getPageSize().getWidth()
					- document.leftMargin() - document.rightMargin();
			table.setWidth(width / spacing * TABLE_WIDTH_PERCENT);
			// The raw point widths act as relative proportions of the table width.
			table.setWidths(columnWidthArrayFloat);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	/**
	 * A header or footer group is attached only when its height is positive. Both share one try,
	 * so a failure while building the header also skips the footer.
	 */
	protected void dealWithHeaderFooter(ReportPageProvider reportPage,
			Document document) {
		int totalPageNumber = reportPage.getTotalPages();
		ReportSettingsProvider reportSettings = reportPage.getReportSettings();
		float header_height = reportSettings.getHeaderHeight().toPixF(72);
		float footer_height = reportSettings.getFooterHeight().toPixF(72);
		try {
			if (header_height > 0) {
				document
						.setHeader(wrapHeaderFooter(reportPage, true,
								totalPageNumber));
			}
			if (footer_height > 0) {
				document.setFooter(wrapHeaderFooter(reportPage, false,
						totalPageNumber));
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	/**
	 * Passes showAsImage as true, so any image element makes the band render as one picture.
	 */
	private RtfHeaderFooter createTableHeaderFooter(
			ReportPageProvider reportPage, ReportHFProvider hf,
			int totalPage, boolean isHeader) {
		return createTableHeaderFooter(reportPage, hf, totalPage,
				true, isHeader);
	}

	/**
	 * Builds the left, center and right paragraphs first. If any comes back null (an image element
	 * under showAsImage) or the band has a background, the whole band is painted into one image
	 * instead. Otherwise the three paragraphs go into a borderless 3x1 table of width 108. Any
	 * exception, including one from a null hf, yields an empty header/footer.
	 */
	private RtfHeaderFooter createTableHeaderFooter(
			ReportPageProvider reportPage, ReportHFProvider hf,
			int totalPage, boolean showAsImage, boolean isHeader) {
		try {
			Paragraph leftContent = getHFContent(hf.getLeftList(), totalPage, showAsImage, Paragraph.ALIGN_LEFT);
			Paragraph centerContent = getHFContent(hf.getCenterList(), totalPage,
					showAsImage, Paragraph.ALIGN_CENTER);
			Paragraph rightContent = getHFContent(hf.getRightList(), totalPage, showAsImage,
					Paragraph.ALIGN_RIGHT);
			if (checkHFShowAsImage(leftContent, centerContent, rightContent, hf)) {
				Image headerImage = createImageFromHFElement(hf, reportPage, isHeader);
				return new RtfHeaderFooter(headerImage);
			}
			Phrase mainPhrase = new Phrase();
			Table hfTable = new Table(3, 1);
			hfTable.setWidth(HEAD_FOOT_WIDTH);
			Cell cell = new Cell(leftContent);
			cell.setBorderWidth(0);
			hfTable.addCell(cell);
			cell = new Cell(centerContent);
			cell.setBorderWidth(0);
			hfTable.addCell(cell);
			cell = new Cell(rightContent);
			cell.setBorderWidth(0);
			hfTable.addCell(cell);
			mainPhrase.add(hfTable);
			return new RtfHeaderFooter(mainPhrase);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
			return new RtfHeaderFooter(new Phrase());
		}
	}

	/**
	 * True means the band is written as a single image rather than a text table.
	 */
	private boolean checkHFShowAsImage(Paragraph leftContent, Paragraph centerContent, Paragraph rightContent, ReportHFProvider hf) {
		return leftContent == null || centerContent == null
				|| rightContent == null
				|| hf.getBackground() != null;
	}

	/**
	 * Converts one band section to a paragraph. Page-number elements become live RTF page fields,
	 * and number-of-pages elements become the fixed total passed in. Images are embedded inline,
	 * and anything else is added as its toString text. Returns null as soon as an image meets
	 * showAsImage, so the caller switches to image rendering.
	 */
	private Paragraph getHFContent(List list, int totalPage, boolean showAsImage, int align) {
		Paragraph cellPara = new Paragraph();
		cellPara.setAlignment(align);
		int len = list.size();
		for (int i = 0; i < len; i++) {
			Object o = list.get(i);
			if (o instanceof PageNumberHFElement) {
				cellPara.add(new RtfPageNumber());
				// A lone page-number field is followed by a space.
				if (len == 1) {
					cellPara.add(" ");
				}
			} else if (o instanceof ImageHFElement) {
				if (showAsImage) {
					return null;
				}
				Image image = createRTFImage(((ImageHFElement) o).getImage());
				cellPara.add(image);
				cellPara.add(new Paragraph(""));
			} else if (o instanceof NumberOfPageHFElement) {
				cellPara.add(String.valueOf(totalPage));
			} else {
				cellPara.add(o.toString());
			}
		}
		// The 9-point SimSun font is set after all content has been added.
		Font defaultFont = FontFactory.getFont("SimSun", 9);
		cellPara.setFont(defaultFont);
		return cellPara;
	}

	/**
	 * Re-encodes an AWT image as PNG for iText and scales it to 75 percent. On failure it logs and
	 * returns null.
	 */
	private Image createRTFImage(java.awt.Image image) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Image rtfImage = null;
		try {
			ImageIO.write(GraphHelper.createBufferedImageFromImage(image), "png", bos);
			rtfImage = Image.getInstance(bos.toByteArray());
			rtfImage.setOriginalType(Image.ORIGINAL_PNG);
			rtfImage.scalePercent(IMAGE_PERCENT);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
		return rtfImage;
	}

	/**
	 * Builds the group from up to four band definitions fetched by index: 1 goes to slot 0, 3 to
	 * slot 4, 4 to slot 2, and 0 to slot 1. First, odd and even are set only when present. The
	 * all-pages band is always set; if it is null, the builder's catch turns it into an empty
	 * band.
	 */
	private HeaderFooter wrapHeaderFooter(ReportPageProvider reportPage,
			boolean isHeader, int totalPageNumber) {
		RtfHeaderFooterGroup total_hf = new RtfHeaderFooterGroup();
		ReportHFProvider first_fr_hf = isHeader ? reportPage.getHeader(1)
				: reportPage.getFooter(1);
		ReportHFProvider odd_fr_hf = isHeader ? reportPage.getHeader(3)
				: reportPage.getFooter(3);
		ReportHFProvider even_fr_hf = isHeader ? reportPage.getHeader(4)
				: reportPage.getFooter(4);
		ReportHFProvider all_fr_hf = isHeader ? reportPage.getHeader(0)
				: reportPage.getFooter(0);

		boolean displayOdd = odd_fr_hf != null;
		boolean displayEven = even_fr_hf != null;
		if (first_fr_hf != null) {
			total_hf.setHeaderFooter(createTableHeaderFooter(reportPage,
					first_fr_hf, totalPageNumber, isHeader), 0);
		}

		if (displayOdd) {
			total_hf.setHeaderFooter(createTableHeaderFooter(reportPage,
					odd_fr_hf, totalPageNumber, isHeader), 4);
		}

		if (displayEven) {
			total_hf.setHeaderFooter(createTableHeaderFooter(reportPage,
					even_fr_hf, totalPageNumber, isHeader), 2);
		}

		// When separate odd or even bands exist, the all-pages band is built with image fallback
		// on; otherwise its images stay inline in the text table.
		boolean isAllPageAsImage = displayOdd || displayEven ? true : false;

		total_hf.setHeaderFooter(createTableHeaderFooter(reportPage, all_fr_hf, totalPageNumber,
				isAllPageAsImage,
				isHeader), 1);
		return total_hf;
	}

	/**
	 * Renders the band at 96 dpi onto a white image as wide as the paper minus both side margins
	 * and as tall as the header or footer height. The PNG is then scaled by 75 percent, which
	 * turns 96 pixels per inch into 72 points per inch: a 6-inch band is 576 pixels and ends up
	 * 432 points. Fractional pixel sizes are truncated.
	 */
	private Image createImageFromHFElement(ReportHFProvider reportHF,
			ReportPageProvider reportPage, boolean isHeader) throws Exception {
		int paintResolution = 96;
		ReportSettingsProvider reportSettings = reportPage.getReportSettings();
		float reportWidth = reportPage.getPaperWidth().toPixF(paintResolution);
		float left_margin = reportPage.getMarginLeft().toPixF(paintResolution);
		float right_margin = reportPage.getMarginRight().toPixF(paintResolution);
		float hfWidth = reportWidth - left_margin - right_margin;
		float hfHeight = isHeader ? reportSettings.getHeaderHeight().toPixF(
				paintResolution) : reportSettings.getFooterHeight().toPixF(
				paintResolution);
		Rectangle2D bounds = new Rectangle2D.Double(0, 0, hfWidth, hfHeight);
		BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage((int) hfWidth,
				(int) hfHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bufferedImage.createGraphics();
		g2d.setPaint(Color.white);
		GraphHelper.fill(g2d, bounds);
		reportHF.paint(g2d, bounds, (int) bounds.getWidth(), reportPage
				.getCurrentPageNumber(), reportPage.getTotalPages(),
				reportPage.getFirstPage(), false, paintResolution);
		bufferedImage.flush();
		g2d.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(bufferedImage, "png", bos);
		Image image = Image.getInstance(bos.toByteArray());
		image.setOriginalType(Image.ORIGINAL_PNG);
		image.scalePercent(IMAGE_PERCENT);
		return image;
	}

	/**
	 * Logs a localized error when a later page's size differs from the document's current size;
	 * export continues with the new size. The first page is skipped, and a zero width or height
	 * counts as not yet set.
	 */
	private void checkIsDifferentPageSize(Document document, float reportWidth, float reportHeight, int index) {
		if (index == 0) {
			return;
		}
		float currentDocumentWidth = document.getPageSize().getWidth();
		float currentDocumentHeight = document.getPageSize().getHeight();
		boolean isWidthDifferent = currentDocumentWidth != 0 && currentDocumentWidth != reportWidth;
		boolean isHeightDifferent = currentDocumentHeight != 0 && currentDocumentHeight != reportHeight;

		if (isWidthDifferent || isHeightDifferent) {
			FRContext.getLogger().error(Inter.getLocText("FR-Engine-NS_export_wordPageSize"));
		}
	}

	/**
	 * Default cell used for auto-filled gaps: empty text in the default style's font, with the
	 * background and four width-1 borders all in the page color so the borders blend in.
	 */
	protected Cell createDefaultCell(Color bgColor) throws Exception {
		RtfCell rtfCell = new RtfCell(new Paragraph("",
				frFont2RTFFont(Style.DEFAULT_STYLE.getFRFont())));
		rtfCell.setBackgroundColor(bgColor);

		RtfBorderGroup rtfBorderGroup = new RtfBorderGroup();
		rtfBorderGroup.addBorder(Rectangle.TOP, 1, 1, bgColor);
		rtfBorderGroup.addBorder(Rectangle.BOTTOM, 1,	1, bgColor);
		rtfBorderGroup.addBorder(Rectangle.LEFT, 1, 1, bgColor);
		rtfBorderGroup.addBorder(Rectangle.RIGHT, 1, 1, bgColor);
		rtfCell.setBorders(rtfBorderGroup);
		return rtfCell;
	}

	/**
	 * Spanned width and height come from range sums at 96 dpi. Painters are drawn to an image.
	 * Other values are resolved, then rendered as HTML chunks, as an image when checkShowAsImage
	 * says so, or blanked when content is not printed. The resulting value and paragraph go to
	 * createRtfCell, after which span and style are applied.
	 */
	protected Cell createCellFromCellElement(CellElement cellElement, 
			DynamicUnitList columnWidthList, DynamicUnitList rowHeightList) throws Exception {
		Style style = cellElement.getStyle();
		Object value = cellElement.getValue();
		CellGUIAttr attr = cellElement.getCellGUIAttr();
		// From here on attr is never null.
		attr = attr == null ? CellGUIAttr.DEFAULT_CELLGUIATTR : attr;
		Paragraph pa = new Paragraph();
		int width = columnWidthList.getRangeValue(cellElement.getColumn(),
				cellElement.getColumn() + cellElement.getColumnSpan()).toPixI(96);
		int height = rowHeightList.getRangeValue(cellElement.getRow(),
				cellElement.getRow() + cellElement.getRowSpan()).toPixI(96);

		if (value instanceof Painter) {
			value = createImageFromPainter(width, height, style, (Painter) value);
		} else {
			value = Utils.resolveOtherValue(value,
					attr == null ? true : attr.isShowAsImage());
			if (attr.isShowAsHTML()) {
				try {
					pa = html2Paragraph(GeneralUtils.objectToString(value), style);
				} catch (Exception e) {
					value = PaintUtils.createHTMLContentBufferedImage(value
							.toString(), new java.awt.Rectangle(width, height),
							1, 1);
				}
			} else if (checkShowAsImage(attr, style)) {
				value = createCellImage(style, value, width, height);
			} else if (!attr.isPrintContent()) {
				value = "";
			}
		}
		RtfCell rtfCell = createRtfCell(value, style, width, 
				height, attr.isShowAsHTML(), pa);
		dealWithRTFCellSpan(rtfCell, cellElement, rowHeightList, attr, style, value);
		return rtfCell;
	}

	/**
	 * An image value takes priority. Otherwise the HTML paragraph is used as built with zero
	 * leading, or plain text is formatted through processStringCell.
	 */
	private RtfCell createRtfCell(Object value, Style style, int width, int height, boolean showAsHtml, Paragraph pa) throws Exception {
		if (value instanceof java.awt.Image) {
			return new RtfCell(createRTFImageCellValue(value, style, width, height));
		} else {
			if (showAsHtml) {
				pa.setLeading(0);
				return new RtfCell(pa);
			} else {
				pa = new Paragraph(getCellText(value, style), frFont2RTFFont(style.getFRFont()));
				return processStringCell(value, style, pa);
			}
		}
	}

	/**
	 * Painter output is drawn at 96 dpi into a transparent ARGB image of the cell's spanned size.
	 */
	private BufferedImage createImageFromPainter(int width, int height, Style style, Painter value) {
		BufferedImage bufImage = CoreGraphHelper.createBufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bufImage.createGraphics();
		value.paint(g2d, width, height, 96, style);
		g2d.dispose();
		return bufImage;
	}

	/**
	 * Formula values are reduced to their results before formatting. Real carriage returns and the
	 * literal backslash-r sequence are both stripped. A literal backslash followed by n becomes a
	 * real line break, so "a", backslash, "n", "b" becomes two lines.
	 */
	private String getCellText(Object value, Style style) {
		if (value instanceof Formula) {
			value = ((Formula) value).getResult();
		}
		String text = "";
		Format f = style.getFormat();
		text = Style.valueToText(value, f);

		if (text.indexOf("\\r") != -1 || text.indexOf("\r") != -1) {
			text = text.replaceAll("\\\\r", "").replaceAll("\r", "");
		}
		return text.replaceAll("\\\\n", "\n");
	}

	/**
	 * Empty input gives an empty paragraph. A non-empty string that converts to zero chunks
	 * throws, so the caller falls back to an image.
	 */
	private Paragraph html2Paragraph(String html, Style style) {
		Paragraph result = new Paragraph();
		if (StringUtils.isEmpty(html)) {
			return result;
		}
		Chunk[] htmlChunkArray = RichTextConverter.html2ChunkArray(html, style);
		int len = htmlChunkArray.length;

		if (len == 0) {
			throw new UnsupportedOperationException();
		}

		for (int i = 0; i < len; i++) {
			result.add(htmlChunkArray[i]);
		}

		return result;
	}

	/**
	 * Horizontal alignment 4 is treated as right, matching applyAlignmentToRTF, so the right
	 * padding indents; other alignments use the left padding. Padding is scaled by 20/27, and
	 * spacing before and after is halved. Leading is the font size times 1.2 plus the style's line
	 * spacing, negated: a 10-point font with line spacing 2 gives -14.
	 */
	private RtfCell processStringCell(Object value, Style style, Paragraph pa) throws Exception {
		int horizontalAlignment = BaseUtils.getAlignment4Horizontal(style, value);
		// 右对齐时使用右内边距，否则使用左内边距
		if(horizontalAlignment == 4){
		    pa.setIndentationRight(style.getPaddingRight() * PADDING_ARG / 27);
		} else {
		    pa.setIndentationLeft(style.getPaddingLeft() * PADDING_ARG / 27);
		}

		pa.setSpacingBefore(style.getSpacingBefore() * SPACING_ARG);
		pa.setSpacingAfter(style.getSpacingAfter() * SPACING_ARG);
		pa.setLeading(-(style.getFRFont().getSize2D() * LEADING_ARG + style.getLineSpacing()));
		return new RtfCell(pa);
	}

	/**
	 * Row span drops by one for each zero-height row it covers, because adjustRowHeight deletes
	 * those rows: a span of 3 over one hidden row becomes 2. Background, borders and alignment are
	 * applied only when the cell prints its background.
	 */
	private void dealWithRTFCellSpan(RtfCell rtfCell, CellElement cellElement, DynamicUnitList rowHeightList, CellGUIAttr attr, Style style, Object value) {
		if (rtfCell != null) {
			int rowspan = cellElement.getRowSpan();
			for (int i = cellElement.getRow(); i < cellElement.getRow()
					+ cellElement.getRowSpan(); i++) {
				if (rowHeightList.get(i).equal_zero()) {
					rowspan--;
				}
			}
			rtfCell.setColspan(cellElement.getColumnSpan());
			rtfCell.setRowspan(rowspan);
			if (attr.isPrintBackground()) {
				applyStyleToRtfCell(rtfCell, style, value);
			}
		}
	}

	/**
	 * Any one of these settings sends the cell through createCellImage.
	 */
	private boolean checkShowAsImage(CellGUIAttr cg, Style style) {
		return cg.isShowAsImage() || style.getVerticalText() == 1
				|| style.getFRFont().isSubscript()
				|| style.getFRFont().isSuperscript()
				|| style.getFRFont().isStrikethrough()
				|| style.getFRFont().getUnderline() > 1
				|| style.getRotation() != 0 || style.getTextStyle() != 0
				|| style.getBackground() != null;
	}

	/**
	 * The image keeps the full cell size, but background and content are painted at 96 dpi into a
	 * height reduced by the font's underline value.
	 */
	private java.awt.Image createCellImage(Style style, Object value, int width, int height) {
		BufferedImage bufImage = CoreGraphHelper.createBufferedImage(width, height);
		Graphics2D g2d = bufImage.createGraphics();
		int underline = style.getFRFont().getUnderline();
		height -= underline;
		Rectangle rectangle = new Rectangle(0, 0, width, height);
		if (style.getBackground() != null) {
			Style.paintBackground(g2d, style, width, height);
		}
		Style.paintContent(g2d, value, style, width, height, 96);
		return bufImage;
	}

	/**
	 * Draws the image into a cell-sized canvas using the style's layout and alignment and writes
	 * it as PNG. It then scales by 72/96 so pixels become points: a 96 by 48 pixel cell becomes 72
	 * by 36 points.
	 */
	private Image createRTFImageCellValue(Object value, Style style, int imageWidth, int imageHeight) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		java.awt.Image image = (java.awt.Image) value;
		int imageLayout = CoreGraphHelper.changeImageLayout4Draw(image,
				style.getImageLayout(), imageWidth, imageHeight);
		BufferedImage bufImage = CoreGraphHelper.createBufferedImage(imageWidth, imageHeight);
		Graphics2D g2d = bufImage.createGraphics();
		GraphHelper.paintImage(g2d, imageWidth, imageHeight, image, imageLayout,
				style.getHorizontalAlignment(), style.getVerticalAlignment(),
				-1, -1);
		
		g2d.dispose();
		GeneralUtils.writeImage(bufImage, "png", bout);
		Image rtfImage = Image.getInstance(bout.toByteArray());
		rtfImage.scaleAbsolute(imageWidth * 72F / 96, imageHeight * 72F / 96);
		return rtfImage;
	}

	/**
	 * A solid color background sets the cell color and also becomes the color of each side without
	 * a border, so unset borders blend with the fill; other backgrounds leave those sides white.
	 */
	private void applyStyleToRtfCell(RtfCell rtfCell, Style style, Object value) {
		// background
		Background bg = style.getBackground();
		Color defaultBorderColor = Color.white;
		if (bg instanceof ColorBackground) {
			rtfCell.setBackgroundColor(((ColorBackground) bg).getColor());
			defaultBorderColor = ((ColorBackground) bg).getColor();
		}
		// border
		applyBorderToRTF(defaultBorderColor, style, rtfCell);
		// alignment
		applyAlignmentToRTF(style, value, rtfCell);
	}

	/**
	 * Horizontal codes 2, 0 and 4 map to left, center and right, and vertical codes 1, 0 and 3 map
	 * to top, middle and bottom. Any other code leaves the cell's existing alignment.
	 */
	private void applyAlignmentToRTF(Style style, Object value, RtfCell rtfCell) {
		int horizontalAlignment = BaseUtils.getAlignment4Horizontal(style, value);
		if (horizontalAlignment == 2) {
			rtfCell.setHorizontalAlignment(Cell.ALIGN_LEFT);
		} else if (horizontalAlignment == 0) {
			rtfCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
		} else if (horizontalAlignment == 4) {
			rtfCell.setHorizontalAlignment(Cell.ALIGN_RIGHT);
		}

		int verticalAlignment = style.getVerticalAlignment();
		if (verticalAlignment == 1) {
			rtfCell.setVerticalAlignment(Cell.ALIGN_TOP);
		} else if (verticalAlignment == 0) {
			rtfCell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
		} else if (verticalAlignment == 3) {
			rtfCell.setVerticalAlignment(Cell.ALIGN_BOTTOM);
		}
	}

	/**
	 * Each side with a nonzero style gets the mapped RTF border type, the line size and the
	 * style's color. A side with style 0 gets type 1 at width 0.5 in the default color.
	 */
	private void applyBorderToRTF(Color defaultBorderColor, Style style, RtfCell rtfCell) {
		RtfBorderGroup rtfBorderGroup = new RtfBorderGroup();

		if (style.getBorderTop() != 0) {
			rtfBorderGroup.addBorder(Rectangle.TOP,
					frBorder2RTFBorder(style.getBorderTop()), GraphHelper
							.getLineStyleSize(style.getBorderTop()), style
							.getBorderTopColor());
		} else {
			rtfBorderGroup.addBorder(Rectangle.TOP, 1, 0.5F, defaultBorderColor);
		}

		if (style.getBorderLeft() != 0) {
			rtfBorderGroup.addBorder(Rectangle.LEFT,
					frBorder2RTFBorder(style.getBorderLeft()), GraphHelper
							.getLineStyleSize(style.getBorderLeft()), style
							.getBorderLeftColor());
		} else {
			rtfBorderGroup.addBorder(Rectangle.LEFT, 1, 0.5F, defaultBorderColor);
		}

		if (style.getBorderBottom() != 0) {
			rtfBorderGroup.addBorder(Rectangle.BOTTOM,
					frBorder2RTFBorder(style.getBorderBottom()), GraphHelper
							.getLineStyleSize(style.getBorderBottom()), style
							.getBorderBottomColor());
		} else {
			rtfBorderGroup.addBorder(Rectangle.BOTTOM, 1, 0.5F,	defaultBorderColor);
		}

		if (style.getBorderRight() != 0) {
			rtfBorderGroup.addBorder(Rectangle.RIGHT,
					frBorder2RTFBorder(style.getBorderRight()), GraphHelper
							.getLineStyleSize(style.getBorderRight()), style
							.getBorderRightColor());
		} else {
			rtfBorderGroup.addBorder(Rectangle.RIGHT, 1, 0.5F, defaultBorderColor);
		}
		rtfCell.setBorders(rtfBorderGroup);
	}

	/**
	 * Translates report line-style codes to RTF border codes; codes 1 and 5, and every unlisted
	 * code, give 1.
	 */
	private int frBorder2RTFBorder(int frBorder) {
		switch (frBorder) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 3:
			return 5;
		case 4:
			return 4;
		case 5:
			return 1;
		case 6:
			return 7;
		case 7:
			return 4;
		case 9:
			return 8;
		case 11:
			return 9;
		case 14:
			return 5;
		case 15:
			return 7;
		default:
			return 1;
		}
	}

	/**
	 * Java font style bits map to iText styles, then 32, 8 and 4 are added for shadow,
	 * strikethrough and any underline. The family name is encoded as GB18030 and the bytes read
	 * back as ISO-8859-1, one character per byte, before going into RtfFont with the charset. If
	 * an encoding is unsupported, the name stays unchanged and charset 0 is used.
	 */
	private Font frFont2RTFFont(FRFont frFont) {
		int style;
		switch (frFont.getStyle()) {
		case java.awt.Font.PLAIN:
			style = com.lowagie.text.Font.NORMAL;
			break;
		case java.awt.Font.BOLD:
			style = com.lowagie.text.Font.BOLD;
			break;
		case java.awt.Font.ITALIC:
			style = com.lowagie.text.Font.ITALIC;
			break;
		case java.awt.Font.ITALIC | java.awt.Font.BOLD:
			style = com.lowagie.text.Font.BOLDITALIC;
			break;
		default:
			style = com.lowagie.text.Font.NORMAL;
		}
		if (frFont.isShadow()) {
			style += 32;
		}
		if (frFont.isStrikethrough()) {
			style += 8;
		}
		if (frFont.getUnderline() != 0) {
			style += 4;
		}

		String fontName = frFont.getFamily();
		//处理编码和字体
		int charset = 0;
		try {
			fontName = new String(fontName.getBytes("gb18030"), "iso-8859-1");
			charset = DEFAULT_CHARSET;
		} catch (UnsupportedEncodingException e) {
			charset = 0;
		}
		RtfFont rtfFont = new RtfFont(fontName, frFont.getSize2D(), style, frFont
				.getForeground(), charset);
        
		return rtfFont;
	}
	
}
