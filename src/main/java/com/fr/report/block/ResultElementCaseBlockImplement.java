/*
 * A filled-in element-case block that also carries row and column mapping arrays. Cells are read
 * back cast to ResultCellElement, and the effective size is the summed row heights and column
 * widths. The mapping arrays are read and written after the inherited cell-case XML.
 */
package com.fr.report.block;

import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.stable.ColumnRowMappingArray;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 数据填充之后的elementcase区块
 */
public class ResultElementCaseBlockImplement extends ElementCaseBlockImplement
		implements ResultBlock, ResultElementCase {
	
	private ColumnRowMappingArray mappingArray = new ColumnRowMappingArray();

	public ResultElementCaseBlockImplement(CellElementCaseCreator eleCreator) {
		super(eleCreator);
	}

	/**
	 * The cast throws ClassCastException if the stored cell is not a ResultCellElement.
	 */
	public ResultCellElement getResultCellElement(int column, int row) {
		return (ResultCellElement) super.getCellElement(column, row);
	}

	/**
	 * 得到合并后的行序号数组
	 * 
	 * @return int[]
	 */
	public int[] getRowMappingArray() {
		return mappingArray.getRowMappingArray();
	}

	/**
	 * 设置合并后的行序号数组
	 * 
	 * @param rowmappingarray
	 *            int[]
	 */
	public void setRowMappingArray(int[] rowmappingarray) {
		mappingArray.setRowMappingArray(rowmappingarray);
	}

	/**
	 * 得到合并后的列序号数组
	 * 
	 * @return int[]
	 */
	public int[] getColumnMappingArray() {
		return mappingArray.getColumnMappingArray();
	}

	/**
	 * 设置合并后的列序号数组
	 * 
	 * @param columnmappingarray
	 *            int[]
	 */
	public void setColumnMappingArray(int[] columnmappingarray) {
		mappingArray.setColumnMappingArray(columnmappingarray);
	}

	/**
	 * 返回实际的高度。
	 * 
	 * @return UNIT
	 */
	public UNIT getEffectiveHeight() {
		// Same value as the height of getBounds, since both sum the row height list of this case.
		return ReportHelper.getTotalRowHeight(this);
	}

	/**
	 * 返回实际的长度。
	 * 
	 * @return UNIT
	 */
	public UNIT getEffectiveWidth() {
		return ReportHelper.getTotalColumnWidth(this);
	}

	/**
	 * 读取Xml文件内容
	 * 
	 * @param reader
	 *            输入流
	 */
	public void readXML(XMLableReader reader) {
		// The inherited content is read first and the mapping reader then gets the same reader,
		// matching writeXML's order of case data followed by mappings.
		super.readXML(reader);

		mappingArray.readColumnRowMappingXML(reader);
	}

	/**
	 * 输出Xml文件内容
	 * 
	 * @param writer
	 *            输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		mappingArray.writeColumnRowMappings(writer);
	}

	/**
	 * Common XML also ends with the mappings, so both write paths carry them.
	 */
	public void writeCommonXML(XMLPrintWriter writer) {
		super.writeCommonXML(writer);
		mappingArray.writeColumnRowMappings(writer);
	}
	
}
