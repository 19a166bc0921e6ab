/*
 * Paints one report page onto a Graphics2D. It fills the paper white unless printing, then draws
 * the header and footer, the page background and the contents of each clipped page. convert() runs
 * preparePaint, which swaps the g2d field for a translated copy aimed at the content area. It then
 * runs paintPages, which passes this painter to each ClippedPageProvider, and those pages call
 * back prepareCell and prepareFloat with column and row size lists and pixel offsets. Cells are
 * painted in two passes: first the background and content of each cell, then every border, so
 * borders are drawn over neighbouring backgrounds.
 */
package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.io.exporter.HTMLPainter;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.core.PaintUtils;
import com.fr.script.Calculator;
import com.fr.stable.core.Converter;
import com.fr.stable.fun.PrintCellValueProvider;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PagePainter implements Converter, PagePainterProvider {
	/**
	 * The reference passed in is replaced in prepareContentArea by a copy, and only that copy is
	 * disposed by convert(), never the caller's context.
	 */
	protected Graphics2D g2d;
	protected int resolution;

	private ReportPageProvider reportPage;
	/**
	 * Chooses between the print and preview behaviour: it skips the white paper fill and selects
	 * which cell background flag applies.
	 */
	private boolean isPrint;
    /**
     * When set, the page background and cell contents are painted even if the settings would not
     * print them.
     */
    private boolean isShowAsImageInWeb;

    /**
     * All fields stay unset here, so convert() on such an instance fails on the null report page.
     */
    public PagePainter() {

    }

	public PagePainter(ReportPageProvider reportPage, Graphics2D g2d, int resolution,
					   boolean isPrint) {
        this(reportPage, g2d, resolution, isPrint, false);
	}

	public PagePainter(ReportPageProvider reportPage, Graphics2D g2d, int resolution,
					   boolean isPrint, boolean isShowAsImageInWeb) {
		// The page returned by deriveResolution is kept, not the argument, and every later read
		// goes through this derived page.
		this.reportPage = reportPage.deriveResolution(resolution);
		this.g2d = g2d;
		this.resolution = resolution;
		this.isPrint = isPrint;
        this.isShowAsImageInWeb = isShowAsImageInWeb;
	}	

	/**
	 * preparePaint must run first because it installs the translated content-area copy that the
	 * pages paint into, and the dispose call then releases that copy.
	 */
	public void convert() {
		preparePaint();
		paintPages();
		g2d.dispose();
	}
	
	/**
	 * 绘制所有分页.
	 */
	private void paintPages() {
		ClippedPageProvider[] pages = reportPage.getPages();
		for (int i = 0; i < pages.length; i++) {
			ClippedPageProvider page = pages[i];
			page.paintPage(this, this.g2d, this.resolution);
		}		
	}
	

	/**
	 * 绘制页背景和页眉页脚，并准备内容区域.
	 */
	protected void preparePaint() {
		ReportSettingsProvider reportSettings = reportPage.getReportSettings();

		int reportPageWidth = reportPage.getPaperWidth().toPixI(this.resolution);
		int reportPageHeight = reportPage.getPaperHeight().toPixI(this.resolution);
		
		int marginTop = reportPage.getMarginTop().toPixI(this.resolution);
		int marginLeft = reportPage.getMarginLeft().toPixI(this.resolution);
		int marginBottom = reportPage.getMarginBottom().toPixI(this.resolution);
		int marginRight = reportPage.getMarginRight().toPixI(this.resolution);

		//非打印时，页背景是白色。
		if (!isPrint) {
			ColorBackground.getInstance(Color.white).paint(g2d, new Rectangle2D.Double(0, 0, reportPageWidth, reportPageHeight));
		}
		
		
		// The usable width between the side margins is shared by the header, the footer and the
		// content area, for example 800 - 40 - 40 = 720 pixels.
		int hfWidth = reportPageWidth - marginLeft - marginRight;
		prepareHF(hfWidth, reportSettings);
		// The content area starts below the top margin plus the header and loses the header and
		// footer heights. For example, with a paper height of 1000, margins of 50 and 50, a header
		// of 30 and a footer of 20, y = 80 and height = 1000 - 50 - 50 - 50 = 850.
		prepareContentArea(g2d, new Rectangle2D.Double(marginLeft, marginTop + reportSettings.getHeaderHeight().toPixI(this.resolution), hfWidth,
		 													reportPageHeight - marginTop - marginBottom - 
		 													(reportSettings.getHeaderHeight().toPixI(this.resolution) + reportSettings.getFooterHeight().toPixI(this.resolution))),
		 													reportSettings, isPrint);	
	}
	
	protected void prepareHF(int hfWidth, ReportSettingsProvider reportSettings) {
		ReportHFProvider header = reportPage.getHeader();
		if (header != null) {
			header.paint(g2d, new Rectangle2D.Double(
							reportPage.getMarginLeft().toPixI(this.resolution), 
							reportPage.getMarginTop().toPixI(this.resolution), 
							hfWidth, 
							reportSettings.getHeaderHeight().toPixI(this.resolution)),
							hfWidth, reportPage.getCurrentPageNumber(), reportPage.getTotalPages(), reportPage.getFirstPage(), isPrint, resolution);
		}
		
		ReportHFProvider footer = reportPage.getFooter();
		if (footer != null) {
			// The footer's top is computed in floating point and then truncated, so that its
			// bottom sits on the bottom margin, for example 1000 - 50 - 20 = 930.
			footer.paint(g2d, new Rectangle2D.Double(
							reportPage.getMarginLeft().toPixI(this.resolution), 
							(int)(reportPage.getPaperHeight().toPixF(this.resolution) - reportPage.getMarginBottom().toPixF(this.resolution) - reportSettings.getFooterHeight().toPixF(this.resolution)),
							hfWidth, 
							reportSettings.getFooterHeight().toPixI(this.resolution)),
							hfWidth, reportPage.getCurrentPageNumber(), reportPage.getTotalPages(), reportPage.getFirstPage(), isPrint, resolution);
		}
	}
	
	private void prepareContentArea(Graphics2D g2D, Rectangle2D elementBounds, ReportSettingsProvider reportSettings, boolean isPrint) {
		
		// The translations below apply only to this copy, so the caller's context keeps its
		// original origin.
		g2d = (Graphics2D) g2D.create();  //clone后再dispose
		g2d.translate(elementBounds.getX(), elementBounds.getY());

		Background background = reportSettings.getBackground();
		// The page background fills the whole content area before the centring shift, and only
		// when the settings ask to print it or web image mode is on.
		if (background != null && (reportSettings.isPrintBackground() || isShowAsImageInWeb)) {
			background.paint(
					g2d,
					new Rectangle2D.Double(0, 0, elementBounds.getWidth(),
							elementBounds.getHeight()));
		}

        UNIT[] size = ReportHelper.getReportPageContentSize(reportPage);
        long contentWidth = size[0].toFU();
        long contentHeight = size[1].toFU();

		double cw, ch;

		// A content size of zero or less is treated as 1 pixel, so centring still yields a finite
		// offset.
		if (contentWidth <= 0) {
			cw = 1;
		} else {
			cw = FU.getInstance(contentWidth).toPixD(this.resolution);
		}
		
		if(contentHeight <= 0){
			ch = 1;
		} else {
			ch = FU.getInstance(contentHeight).toPixD(this.resolution);
		}
		
		int placeX = 0, placeY = 0;
		if (reportSettings.isHorizontalCenterOnPage()) {
			// The cast applies to the difference before the integer halving. Area 720 and content
			// 500 give placeX = 110, while content wider than the area gives a negative shift,
			// such as (720 - 800) / 2 = -40.
			placeX = (int)(elementBounds.getWidth() - cw)/2;
		}
		if (reportSettings.isVerticalCenterOnPage()) {
			placeY = (int)(elementBounds.getHeight() - ch)/2;
		}
		g2d.translate(placeX, placeY);	
	}
	
	public void prepareCell(ClippedPageProvider page, DynamicNumberList columnWidthList, DynamicNumberList rowHeightList,
									int offsetX, int offsetY) {
		List ceList = new ArrayList();
		List paintRectList = new ArrayList();
		List clipRectList = new ArrayList();
		
		Iterator cellIterator = page.cellIterator();
		PageExportCellElement ce;
		while (cellIterator.hasNext()) {
			ce = new PageExportCellElement((CellElement)cellIterator.next());
			
			CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
			if (cellGUIAttr == null) {
				cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
			}

			Rectangle cellRect = new Rectangle(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan());
			// The cell's x and y come from the size lists' range values from index 0 up to the
			// cell's column and row. Its width and height come from the range values across its
			// column and row span, before the page offset is added.
			Rectangle paintRectangle = new Rectangle(columnWidthList.getRangeValue(0, cellRect.x),
										  rowHeightList.getRangeValue(0, cellRect.y),
										  columnWidthList.getRangeValue(cellRect.x, cellRect.x + cellRect.width),
										  rowHeightList.getRangeValue(cellRect.y, cellRect.y + cellRect.height));
			paintRectangle.x += offsetX;
			paintRectangle.y += offsetY;
			paintCellAfterPrepare(ce, cellGUIAttr, paintRectangle, ceList, paintRectList, clipRectList);


		}
	
		
		//画边框
		int len = ceList.size();
		for (int i = 0; i < len; i ++) {
			CellElement ce1 =  (CellElement)ceList.get(i);					
			Rectangle paintRectangle =  (Rectangle)paintRectList.get(i);
			Rectangle clipRectangle =  (Rectangle)clipRectList.get(i);
			Style.paintBorder(g2d, ce1.getStyle(), paintRectangle, clipRectangle);
		}
	}
	
	private void paintCellAfterPrepare(PageExportCellElement ce, CellGUIAttr cellGUIAttr, Rectangle paintRectangle,
			List ceList, List paintRectList, List clipRectList) {
		Rectangle clipRectangle;
		BrokenCellInfo brokenInfo = ce.getBrokenCellInfo();
		// The instanceof test also rejects null. Without clip info the clip covers the whole cell
		// in the cell's own coordinates, starting at 0,0.
		if (brokenInfo instanceof BrokenCellInfo
				&& brokenInfo.getClipInfo() != null) {
			clipRectangle = brokenInfo.getClipInfo();
		} else {
			clipRectangle = new Rectangle(0, 0, paintRectangle.width,
					paintRectangle.height);
		}

		// Broken-cell paint info shifts the rectangle's origin by its x and y and replaces its
		// size outright.
		if (brokenInfo != null && brokenInfo.getPaintInfo() != null) {
			Rectangle tmpPaintRectangle = brokenInfo.getPaintInfo();
			paintRectangle.x += tmpPaintRectangle.x;
			paintRectangle.y += tmpPaintRectangle.y;
			paintRectangle.width = tmpPaintRectangle.width;
			paintRectangle.height = tmpPaintRectangle.height;
		}
		
		// The cell is recorded before its content is painted, so a cell whose zero value is
		// suppressed still gets its border.
		ceList.add(ce);
		paintRectList.add(paintRectangle);
		clipRectList.add(clipRectangle);

		if (shouldPaintCellBackground(cellGUIAttr)) {
			Style.paintBackground(g2d, ce.getStyle(), paintRectangle, clipRectangle);
		}

		paintCellContent(cellGUIAttr, isPrint, ce, paintRectangle, clipRectangle);
	}

	private boolean shouldPaintCellBackground(CellGUIAttr cellGUIAttr) {
		return (isPrint && cellGUIAttr.isPrintBackground())
				|| (!isPrint && cellGUIAttr.isPreviewBackground());
	}

	protected void paintCellContent(CellGUIAttr cellGUIAttr, boolean isPrint,
									PageExportCellElement ce, Rectangle paintRectangle,
									Rectangle clipRectangle) {
		// Content is drawn only when the cell's print-content flag is set or web image mode is on.
		if (cellGUIAttr.isPrintContent() || this.isShowAsImageInWeb) {
			BrokenCellInfo brokenInfo = ce.getBrokenCellInfo();
			Object cellElementValue;
			// A broken cell's original value takes precedence, and the cell's own value is used
			// when there is no broken info or its original value is null.
			if (brokenInfo == null
					|| (cellElementValue = brokenInfo.getOriValue()) == null) {
				cellElementValue = ce.getValue();
			}

			/**
			 * 如果是公式，则取出结果。
			 * 目前因为要转成String，所以此处不能是断点单元格的结果
			 * 但，值还是应该有一个
			 */
			while(cellElementValue instanceof Formula) {
				cellElementValue = ((Formula)cellElementValue).getResult();
			}

			// Zero suppression matches the string form of the value: "0", "-0", "0." and "-0.00"
			// are skipped, while "0.01" is painted. The background has already been drawn at this
			// point.
			if (!cellGUIAttr.isPrintZeroValue() && cellElementValue != null
					&& cellElementValue.toString().matches("[\\-]?0[\\.]?[0]*")) {
				return;
			}
			cellElementValue = Utils.resolveOtherValue(cellElementValue, cellGUIAttr.isShowAsImage());

			// A plugin provider may replace the resolved value, and it receives a newly created
			// calculator for each cell.
			PrintCellValueProvider pro = ExtraClassManager.getInstance().getPrintCellValueProvider();
			if(pro != null) {
				cellElementValue = pro.getCellValue(ce, cellElementValue, Calculator.createCalculator());
			}
			
			if (cellGUIAttr.isShowAsHTML()) {
				cellElementValue = new HTMLPainter(Utils.objectToString(cellElementValue));
			}
			
			//只在高度方向被裁剪的字符串，先按裁剪区域截取内容，再以裁剪区域作为绘制区域
			if (paintRectangle.width == clipRectangle.width && paintRectangle.height != clipRectangle.height && 
					cellElementValue instanceof String) {
				cellElementValue = PaintUtils.clipBlockValue(cellElementValue, ce.getStyle(), paintRectangle, clipRectangle, this.resolution);
				paintRectangle = new Rectangle(paintRectangle.x + clipRectangle.x, paintRectangle.y + clipRectangle.y, clipRectangle.width, clipRectangle.height);
				clipRectangle = new Rectangle(0, 0, clipRectangle.width, clipRectangle.height);
			}
			Style.paintContent(g2d, cellElementValue, this.resolution, ce.getStyle(), paintRectangle, clipRectangle);
		}
	}
		
	public void prepareFloat(ClippedPageProvider page, DynamicNumberList columnWidthList, DynamicNumberList rowHeightList,
	int offsetX, int offsetY) {
		Iterator floatIterator = page.floatIterator();
		FloatElement flotEl;
		while (floatIterator.hasNext()) {
			flotEl = (FloatElement)floatIterator.next();
			
			// A float's position comes from its distances within the clipped page converted at
			// this resolution, not from the row or column lists.
			Rectangle flotRectPX = new Rectangle(
				flotEl.getLeftDistance_inClippedPage().toPixI(this.resolution),
				flotEl.getTopDistance_inClippedPage().toPixI(this.resolution),
				flotEl.getWidth().toPixI(this.resolution),
				flotEl.getHeight().toPixI(this.resolution)
			);

			Rectangle paintRectangle  = null;
			Rectangle clipRectangle = null;
			
			paintRectangle = new Rectangle(flotRectPX.x, flotRectPX.y, flotRectPX.width, flotRectPX.height);
			paintRectangle.x += offsetX;
			paintRectangle.y += offsetY;
			// Each float's clip covers its whole rectangle, starting at 0,0.
			clipRectangle = new Rectangle(0, 0, paintRectangle.width, paintRectangle.height);
			
			if(paintRectangle != null && clipRectangle != null) {
				PaintUtils.paintFloatElement(g2d, flotEl, paintRectangle, clipRectangle, this.resolution);
			}
			
		}
	 }
}
