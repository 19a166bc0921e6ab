/*
 * Paints a wrapped result workbook as a sub-report inside a cell, and also reads, writes and
 * clones it as XML. paint takes only the first report of the workbook and lays out every cell from
 * the report's own pixel column widths and row heights. It fills each cell's background and
 * content, then shifts the canvas and draws all borders in a second pass. paintCell fills two
 * parallel lists, cells and their rectangles, which paintBorder reads back by the same index.
 * writeXML records the workbook's class name so readXML can recreate that type before reading its
 * contents.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.base.AbstractPainter;
import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.PaintUtils;
import com.fr.report.report.ECReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 子报表.
 */
public class ResultSubReport extends AbstractPainter {

	public static final String XML_TAG = "ResultSubReport";
	// 包装的ResultWorkBook, 默认为PageRWorkBook.
	private ResultWorkBook packee;

	public ResultSubReport() {
		this (new PageRWorkBook());
	}

	public ResultSubReport(ResultWorkBook packee) {
		this.packee = packee;
	}

	/**
	 * The drawing size comes from the report's column widths and row heights at the given
	 * resolution, starting at the graphics origin.
	 */
	public void paint(Graphics g, int width, int height, int resolution, Style style) {
		Graphics2D g2d = (Graphics2D) g;
		
		ECReport report4paint = null;
		// 由于是ResultWorkBook 所以拿到的应该就是Result.
		// 这里只简单第一张报表
		if(packee.getReportCount() > 0){
			report4paint = (ECReport) packee.getReport(0);
		}
		
		if(report4paint == null){
			return;
		}
		List<CellElement> ceList = new ArrayList<CellElement>();
		List<Rectangle> paintList = new ArrayList<Rectangle>();
		// Backgrounds and content for every cell are drawn before any border, so a later cell's
		// background cannot paint over a neighbour's border.
		paintCell(report4paint, resolution, ceList, paintList, g2d);
		
		// The shift from translateBorder is not undone, so it applies to every border drawn next
		// and stays on g2d after paint returns.
		translateBorder(ceList, g2d);
		paintBorder(ceList, paintList, g2d);
	}
	
	private void paintCell(ECReport report4paint, int resolution, List<CellElement> ceList, 
			List<Rectangle> paintList, Graphics2D g2d){
		
		// Pixel sizes for all columns and rows are computed once here and shared by every cell's
		// rectangle.
		DynamicNumberList columnWidthList = getColumnWidthDynamicNumberList(
				report4paint, resolution);
		DynamicNumberList rowHeightList = getRowHeightDynamicPixList(
				report4paint, resolution);

		Iterator<CellElement> ceIt = report4paint.cellIterator();
		while (ceIt.hasNext()) {
			CellElement ce = ceIt.next();
			Rectangle paintRectangle = initCellPaintRec(ce, columnWidthList,
					rowHeightList, resolution);
			
			// ceList and paintList grow together, so index i in one always matches index i in the
			// other; paintBorder relies on that.
			ceList.add(ce);
			paintList.add(paintRectangle);			
			
			// Background and content are drawn at the origin of a translated canvas, and the
			// translation is reversed afterwards so the next cell starts from the report origin.
			g2d.translate(paintRectangle.x, paintRectangle.y);
			Object cellValue = getShowValue(ce, paintRectangle);
			paintBackground(g2d, ce.getStyle(), paintRectangle.width, paintRectangle.height);
			Style.paintContent(g2d, cellValue, ce.getStyle(),
					paintRectangle.width, paintRectangle.height, resolution);
			g2d.translate(-paintRectangle.x, -paintRectangle.y);
		}		
	}
	
	private DynamicNumberList getColumnWidthDynamicNumberList(
			ECReport report4paint, int resolution) {
		DynamicPixList dp = ReportHelper.getColumnWidthList(report4paint)
				.toDynamicPixList();
		int size = report4paint.getColumnCount();
		return converPixToNumberList(dp, size, resolution);
	}

	private DynamicNumberList getRowHeightDynamicPixList(
			ECReport report4paint, int resolution) {
		DynamicPixList dp = ReportHelper.getRowHeightList(report4paint)
				.toDynamicPixList();
		int size = report4paint.getRowCount();
		return converPixToNumberList(dp, size, resolution);
	}

	/**
	 * Builds a list of size entries where entry i holds the pixel size of column or row i at the
	 * given resolution.
	 */
	private DynamicNumberList converPixToNumberList(DynamicPixList dp, int size,
			int resolution) {
		DynamicNumberList list = new DynamicNumberList(0, size);
		for (int i = 0; i < size; i++) {
			list.set(i, dp.get(i, resolution));
		}
		return list;
	}
	
	//将第一个单元格的左边框画到起点坐标上
	private void translateBorder(List<CellElement> ceList, Graphics2D g2d){
		if(ceList.isEmpty()){
			return;
		}
		CellElement firstCE = ceList.get(0);
		// Takes half the first cell's left border width, rounded down by integer division, so a
		// 3-pixel line shifts the borders by 1 and a 1-pixel line does not shift them at all.
		int borderLeftSize = GraphHelper.getLineStyleSize(firstCE.getStyle().getBorderLeft());
		g2d.translate(borderLeftSize / 2, 0);
	}
	
	private void paintBorder(List<CellElement> ceList, List<Rectangle> paintList,
			Graphics2D g2d){
		int len = ceList.size();
		for(int i = 0; i < len; i++){
			CellElement ce = ceList.get(i);
			Rectangle paintRectangle = paintList.get(i);
			g2d.translate(paintRectangle.x, paintRectangle.y);
			Style.paintBorder(g2d, ce.getStyle(), paintRectangle.width, paintRectangle.height);
			g2d.translate(-paintRectangle.x, -paintRectangle.y);
		}
	}
	
	/**
	 * Values shown as HTML are first rendered to an image sized to the cell; that result is not a
	 * String, so it then also passes through resolveOtherValue.
	 */
	private Object getShowValue(CellElement ce, Rectangle paintRectangle) {
		Object cellValue = ce.getValue();
		CellGUIAttr cga = ce.getCellGUIAttr();
		if (cga != null && cga.isShowAsHTML()) {
			cellValue = PaintUtils.createHTMLContentBufferedImage(Utils
					.objectToString(cellValue), paintRectangle, 0, 0);
		}
		// Strings and Integers go to Style.paintContent unchanged; anything else is resolved, with
		// the show-as-image flag taken as false when the cell has no GUI attribute.
		if (!(cellValue instanceof String) && !(cellValue instanceof Integer)) {
			cellValue = Utils.resolveOtherValue(cellValue,
					ce.getCellGUIAttr() != null ? ce.getCellGUIAttr()
							.isShowAsImage() : false);
		}
		return cellValue;
	}

	private Rectangle initCellPaintRec(CellElement ce,
			DynamicNumberList columnWidthList, DynamicNumberList rowHeightList,
			int resolution) {
		// This rectangle holds grid coordinates: x is the column, y the row, and width and height
		// are the spans.
		Rectangle cellRect = new Rectangle(ce.getColumn(), ce.getRow(), ce
				.getColumnSpan(), ce.getRowSpan());
		// The left edge is the range of column widths from 0 up to the cell's column, and the
		// width is the range from that column to column plus span; a cell at column 2 spanning 2
		// takes its width from the range 2 to 4. Rows give y and height the same way.
		int x = columnWidthList.getRangeValue(0, cellRect.x);
		int y = rowHeightList.getRangeValue(0, cellRect.y);
		int width = columnWidthList.getRangeValue(cellRect.x, cellRect.x
				+ cellRect.width);
		int height = rowHeightList.getRangeValue(cellRect.y, cellRect.y
				+ cellRect.height);
		return new Rectangle(x, y, width, height);
	}

	/**
	 * 单元格背景
	 */
	private void paintBackground(Graphics2D g2d, Style style, double width,
			double height) {
		// Cells without a style get no background; a style without a background is filled white.
		if (style == null) {
			return;
		}
		Background background = style.getBackground();
		background = background == null ? ColorBackground
				.getInstance(Color.WHITE) : background;
		Rectangle2D tempRectangle2D = new Rectangle2D.Double(0.0D, 0.0D, 0.0D, 0.0D);
		tempRectangle2D.setRect(0D, 0D, width, height);
		background.paint(g2d, tempRectangle2D);
	}

	/**
	 * 读取XML.
	 * @param reader xml阅读器.
	 */
	@Override
	public void readXML(XMLableReader reader) {
		// Only a child node named packee is handled; its class attribute must name a
		// ResultWorkBook subtype, which is created with its no-argument constructor and then
		// filled from the node.
		if (reader.isChildNode()) {
			String tmpName = reader.getTagName(), tmpVal;
			if (tmpName.equals("packee")) { // packee.
				if ((tmpVal = reader.getAttrAsString("class", null)) != null) {
					try {
						ResultWorkBook tpl = null;
						Class<?> rtClass = Class.forName(tmpVal, false, ResultSubReport.class.getClassLoader());
						if (ResultWorkBook.class.isAssignableFrom(rtClass)) {
							tpl = (ResultWorkBook) rtClass.newInstance();
							// packee is replaced before its contents are read, so if reading fails
							// part way the new, partly filled workbook stays and the error is only
							// logged.
							this.packee = tpl;
							reader.readXMLObject(tpl);
						}
					} catch (Exception e) {
						FRContext.getLogger().error("Failed to read resultSubReport" + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * 写XML.
	 * @param w XML书写流
	 */
    @Override
    public void writeXML( XMLPrintWriter w ){
    	// The concrete class name is stored so readXML can instantiate the same workbook type.
    	w.startTAG( "packee" ).attr( "class", packee.getClass().getName() );
    	packee.writeXML( w );
    	w.end();
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException{
    	ResultSubReport cloneSubReport = (ResultSubReport)super.clone();
    	// The workbook is cloned too, so the copy does not share its packee with the original.
    	cloneSubReport.packee = (ResultWorkBook)packee.clone();
    	return cloneSubReport;
    }

}
