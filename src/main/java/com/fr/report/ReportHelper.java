/*
 * Static geometry and content helpers for reports, working in UNIT and FU measures. One group
 * derives sizes by taking maxima over blocks or pages or by summing row heights and column widths.
 * Another group places a float element on the grid by walking cumulative column widths and row
 * heights. Other helpers clear cached formula results across a book, convert a string read from an
 * Excel-style template into a formula or number, and compute the drawable paper area.
 */
package com.fr.report;

import com.fr.base.DynamicUnitList;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.Utils;
import com.fr.main.FineBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.block.Block;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.poly.AbstractPolyReport;
import com.fr.report.report.Report;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.unit.UNITDimension;
import com.fr.stable.unit.UnitRectangle;

import java.awt.Point;
import java.util.Iterator;

/**
 * ReportHelper, an util.
 */
public class ReportHelper {
	/**
	 * don't let others construct.
	 */
	private ReportHelper() {}
	
	/**
	 * Method calculateOccupiedArea.
	 * @param report AbstractPolyReport
	 * @return UNITDimension
	 */
	public static UNITDimension calculateOccupiedArea(AbstractPolyReport report) {
		// Width and height grow to the farthest right and bottom edge of any block. With no
		// blocks, the fresh dimension is returned unchanged.
		UNITDimension result = new UNITDimension();
		int count = report.getBlockCount();
		for (int i = 0; i < count; i++) {
			Block block = report.getBlock(i);
			UnitRectangle r = block.getBounds();
			UNIT currentX = r.x.add(r.width);
			UNIT currentY = r.y.add(r.height);
			result.width = UNIT.max(result.width, currentX);
			result.height = UNIT.max(result.height, currentY);
		}
		return result;
	} 
	
	
	/**
	 * 整个报表正文区域大小：包含页头页脚，不包含纸张边距
	 */
	public static UNIT[] getReportPageContentSize(ReportPageProvider reportPage) {
		// Each page's extent is its offset plus its actual size, and the largest extent along each
		// axis wins. An empty page array yields zero for both.
		ClippedPageProvider[] pages = reportPage.getPages();
		UNIT contentWidth = UNIT.ZERO;
		UNIT contentHeight = UNIT.ZERO;
		for (int i = 0; i < pages.length; i++) {
			ClippedPageProvider page = pages[i];
			
			UNIT col = page.getOffsetX();
			col = col.add(page.getActualWidth());
			// Only a strictly larger extent replaces the current maximum.
			if (col.subtract(contentWidth).more_than_zero()) {
				contentWidth = col;
			}
			
			UNIT row = page.getOffsetY();
			row = row.add(page.getActualHeight());
			if (row.subtract(contentHeight).more_than_zero()) {
				contentHeight = row;
			}
		}
		
		return new UNIT[]{contentWidth, contentHeight}; 
	}

	/**
	 * Method calculateLastColumnAndRowOfFloatElement.
	 * @param report Report
	 * @param floatElement FloatElement
	 * @return Object[]
	 */
	public static Object[] calculateLastColumnAndRowOfFloatElement(ElementCase report, FloatElement floatElement) {
	    // Walks columns from index 0 with distance starting at minus leftDistance, stopping at the
	    // first column where the running total reaches the element's width. Example: columns 100
	    // FU wide, leftDistance 30, width 150. Index 0 gives 70, index 1 gives 170, so endColumn
	    // is 1 and endLeftDistance is 150 minus 70, which is 80. Rows follow the same scheme with
	    // topDistance and height.
	    long leftDistance = floatElement.getLeftDistance().toFU();
	    long topDistance = floatElement.getTopDistance().toFU();

	    DynamicUnitList columnWidthList = getColumnWidthList(report);
	    DynamicUnitList rowHeightList = getRowHeightList(report);

	    int endColumn = 0;
	    int endRow = 0;
	    long endLeftDistance = 0;
	    long endTopDistance = 0;

	    //计算最后一列
	    long distance = -leftDistance;
	    // No upper bound; the loop ends only when the condition holds.
	    for (int i = 0; ; i++) {
	        distance += columnWidthList.get(i).toFU();
	        if (distance >= floatElement.getWidth().toFU()) {
	            endColumn = i;
	            // The amount of the width that falls inside the ending column, measured from that
	            // column's left edge.
	            endLeftDistance = floatElement.getWidth().toFU() - (distance - columnWidthList.get(i).toFU());
	            break;
	        }
	    }

	    //计算最后一行
	    distance = -topDistance;
	    for (int i = 0; ; i++) {
	        distance += rowHeightList.get(i).toFU();
	        if (distance >= floatElement.getHeight().toFU()) {
	            endRow = i;
	            endTopDistance = (floatElement.getHeight().toFU() - 
	            		(distance - rowHeightList.get(i).toFU()));
	            break;
	        }
	    }

	    // The array holds the end cell as a Point, then the offsets within that cell along x and
	    // y.
	    return new Object[]{
	            new Point(endColumn, endRow),
	            FU.getInstance(endLeftDistance),
	            FU.getInstance(endTopDistance)
	    };
	}

	/**
	 * Method calculateStartColumnAndRowOfFloatElement.
	 * @param report Report
	 * @param floatElement FloatElement
	 * @return Point
	 */
	public static Point calculateStartColumnAndRowOfFloatElement(ElementCase report, FloatElement floatElement) {
	    DynamicUnitList columnWidthList = getColumnWidthList(report);
	    DynamicUnitList rowHeightList = getRowHeightList(report);
	    
	    return calculateStartColumnAndRowOfFloatElement(columnWidthList, rowHeightList, floatElement);
	}
	
	/**
	 * 计算浮动格子起始时所在的行和列.
	 * @param columnWidthList 每列宽
	 * @param rowHeightList 每行高
	 * @param floatElement 浮动格子
	 * @return 坐标点.
	 */
	public static Point calculateStartColumnAndRowOfFloatElement(DynamicUnitList columnWidthList, DynamicUnitList rowHeightList, FloatElement floatElement) {
	    // Returns the first column whose cumulative right edge reaches leftDistance, and likewise
	    // for rows. Example: columns 100 FU wide. A leftDistance of 250 gives totals of 100, 200
	    // and 300, so the column is 2. Because the test is >=, a leftDistance of exactly 100 gives
	    // column 0, and a leftDistance of 0 also gives column 0.
	    long leftDistance = floatElement.getLeftDistance().toFU();
	    long topDistance = floatElement.getTopDistance().toFU();

	    int startColumn = 0;
	    int startRow = 0;

	    //计算起始列
	    long distance = 0;
	    for (int i = 0; ; i++) {
	        distance += columnWidthList.get(i).toFU();      
	        if (distance >= leftDistance) {
	            startColumn = i;
	            break;
	        }
	    }

	    //计算起始行
	    distance = 0;
	    for (int i = 0; ; i++) {
	        distance += rowHeightList.get(i).toFU();
	        if (distance >= topDistance) {
	            startRow = i;
	            break;
	        }
	    }

	    return new Point(startColumn, startRow);
	}

	/**
	 * Method getTotalColumnWidth.
	 * @param ec ElementCase
	 * @return UNIT
	 */
	public static UNIT getTotalColumnWidth(ElementCase ec) {
		// A null case has no width.
		if (ec == null) {
			return UNIT.ZERO;
		}
		
		int count = ec.getColumnCount();
		ec.getRowCount();
		UNIT width = UNIT.ZERO;

		// Adds the width of each column from 0 up to getColumnCount.
		for (int i = 0; i < count; i++) {
			width = width.add(ec.getColumnWidth(i));
		}

		return width;
	}

	/**
	 * Method getTotalRowHeight.
	 * @param ec ElementCase
	 * @return UNIT
	 */
	public static UNIT getTotalRowHeight(ElementCase ec) {
        // Sums the height of each row from 0 up to getRowCount. A null case gives zero.
        if (ec == null) {
            return UNIT.ZERO;
        }		
        
		int count = ec.getRowCount();
		UNIT height = UNIT.ZERO;

		for (int i = 0; i < count; i++) {
			height = height.add(ec.getRowHeight(i));
		}

		return height;
	}

	/**
	 * Method getRowHeightList.
	 * @param elementCase ElementCase
	 * @return DynamicUnitList
	 */
	public static DynamicUnitList getRowHeightList(ElementCase elementCase) {
        // With no case, a new list built on the default row height is returned. Otherwise the
        // case's own list is returned.
        if (elementCase == null) {
            return new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT);
        }
        
        return elementCase.getRowHeightList_DEC();
	}
	
	/**
	 * Method createRowHeightList.创建单元格的每行行高.
	 * @param reportCase CellElementCaseGetter
	 * @return DynamicUnitList
	 */
	public static DynamicUnitList createRowHeightList(CellElementCaseGetter reportCase) {
		// Builds a new list sized to the row count, seeded with the default height, then
		// overwrites each index with the case's actual row height.
		int count = reportCase.getRowCount();
		DynamicUnitList list = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, count);
		for (int i = 0; i < count; i++) {
			list.set(i, reportCase.getRowHeight(i));
		}

		return list;
	}

	/**
	 * Method getColumnWidthList.
	 * @param elementCase ElementCase 
	 * @return DynamicUnitList
	 */
	public static DynamicUnitList getColumnWidthList(ElementCase elementCase) {
        // The column counterpart of getRowHeightList, falling back to the default column width.
        if (elementCase == null) {
            return new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH);
        }
        
        return elementCase.getColumnWidthList_DEC();
	}
	
	/**
	 * Method createColumnWidthList.创建单元格每列的列宽.
	 * @param reportCase CellElementCaseGetter 
	 * @return DynamicUnitList
	 */
	public static DynamicUnitList createColumnWidthList(CellElementCaseGetter reportCase) {
		// Builds a new list sized to the column count, then copies in each column's width over the
		// default.
		int count = reportCase.getColumnCount();
		DynamicUnitList list = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH, count);
		for (int i = 0; i < count; i++) {
			list.set(i, reportCase.getColumnWidth(i));
		}

		return list;
	}
	
	/**
	 * 清空book中所有公式的结果
	 * @param book 待清除公式结果的book
	 */
	public static void clearFormulaResult(FineBook book) {
    	// 编辑公式后, 公式里的结果需要清除.
    	int len = book.getReportCount();
    	// Visits every element case of every report in the book and delegates to the per-case
    	// overload.
    	for (int i = 0; i < len; i++) {
    		Report report = book.getReport(i);
    		Iterator it = report.iteratorOfElementCase();
    		while (it.hasNext()) {
    			ElementCase elementCase = (ElementCase) it.next();
    			clearFormulaResult(elementCase);
    		}
    	}
	}
	
	/**
	 * 清除report中所有公式的结果
	 * @param rpt 待清除公式结果的report
	 */
	public static void clearFormulaResult(ElementCase rpt) {
		// Only cells whose value is a Formula are touched; their cached result is set to null.
		// Other values stay as they are.
		Iterator ceIt = rpt.cellIterator();
		while (ceIt.hasNext()) {
			CellElement ce = (CellElement) ceIt.next();
			if (ce.getValue() instanceof Formula) {				
				((Formula) ce.getValue()).setResult(null);
			}
		}//end while
	}

	/**
	 * 将从模板里根据excel格式读取的POI.getValue转换成FR的单元格内容
	 * 
	 * @param newValue 模板里单元格读取的内容
	 * 
	 * @return 符合FR标准的单元格内容
	 */
	public static Object convertGeneralStringAccordingToExcel(Object newValue) {
		// Non-string and null values fall through and are returned unchanged.
		if (newValue != null && (newValue instanceof String)) {
			String valueString = (String) newValue;
			
			if (valueString.startsWith("=")) {
				//只由等号组成的内容按普通文本返回
				if (valueString.matches("^\\=[\\=]+$")) {
					return valueString; //返回 (=)(=)+
				}
				return new Formula(valueString);
			}
			
			if (valueString.length() > 0) {
			    //括号包住的数字视为负数
			    if (valueString.matches("\\(\\d+(\\.\\d+)*\\)")) {
			        valueString = "-" + valueString.substring(1, valueString.length()-1);
			    }
				// An empty string skips parsing and is returned as is.
				Number number = Utils.string2Number(valueString);
				if (number != null) {
					return number; //返回的是number
				}
			}
		}
		return newValue; //其他情况原样返回
	}
	
	
	
	//纸张可绘制区域的宽和高
	public static UNIT[] getPaperPaintWidthAndHeight(PaperSettingProvider paperSetting, ReportSettingsProvider reportSettings) {
	    // Without paper settings both sizes are Integer.MAX_VALUE, and reportSettings is not read
	    // at all.
	    long paperPaintWidth, paperPaintHeight;
	    
	    if (paperSetting == null) {
	        paperPaintWidth = Integer.MAX_VALUE;
	        paperPaintHeight = Integer.MAX_VALUE;
	    } else {    
	        PaperSize paperSize = paperSetting.getPaperSize();
	        Margin margin = paperSetting.getMargin();

	        //竖向的情况下.宽度减去左右边距, 高度减去上下边距
	        UNIT paperWidth = paperSize.getWidth();
	        UNIT paperHeight = paperSize.getHeight();

	        //水平的情况下,宽, 高对调
	        if (paperSetting.getOrientation() == 1) {
	            paperWidth = paperSize.getHeight();
	            paperHeight = paperSize.getWidth();
	        }

	        // Example: a 1000 FU wide paper with left and right margins of 100 FU each leaves 800
	        // FU to paint. Height also loses the header and footer heights.
	        paperPaintWidth = paperWidth.toFU() - margin.getLeft().toFU() - margin.getRight().toFU();
	        paperPaintHeight = paperHeight.toFU() - margin.getTop().toFU() - margin.getBottom().toFU() 
	                - reportSettings.getHeaderHeight().toFU() - reportSettings.getFooterHeight().toFU();
	    }
	    
	    return new UNIT[]{FU.getInstance(paperPaintWidth), FU.getInstance(paperPaintHeight)} ;
	}
}
