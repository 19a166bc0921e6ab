/*
 * Builds a result cell while a write (fill-in) report is calculated. The cell keeps its own value
 * but hands position, spans, result index, left and up son lists and backtrack trees to a single
 * BC node built from the source BE. Blob values are read into memory when the cell is constructed.
 * The Excel-import helpers extend the first left or up son across spanned cells by pulling
 * neighbouring result cells from the report.
 */
package com.fr.write.core.cal;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cal.BC;
import com.fr.report.core.cal.BCE;
import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.PE;
import com.fr.report.report.ResultECReport;
import com.fr.stable.ColumnRow;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.List;

public class BCE_WRITE extends AbstractWriteCellElement implements BoxCE {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	protected BC bc;

	public BCE_WRITE(Object value, BE be_from) {
		// Reads the whole blob stream into a byte array and wraps both in a BlobDelegate. On
		// SQLException only the message is logged and this constructor leaves value unassigned.
		if (value instanceof Blob) {
			Blob blob = (Blob) value;
			try {
				byte[] bytes = Utils.inputStream2Bytes(blob.getBinaryStream());
			    this.value = new BlobDelegate(blob, bytes);
			} catch (SQLException e) {
				FRContext.getLogger().error(e.getMessage());
			}
		} else {
			this.value = value;
		}

		// Every instance gets its own BC, even when be_from is null, as with the one-argument
		// BCE_Insert constructor.
		this.bc = new BC(be_from);
	}

	public BE getBeFrom() {
		return bc.getBeFrom();
	}

	public void setBeFrom(BE beFrom) {
		bc.setBeFrom(beFrom);
	}

	/**
	 * 添加同左单元格
	 * 
	 * @param leftSon
	 *            同左单元格
	 * */
	public void addLeftSonBe(BE leftSon) {
		bc.addLeftSonBe(leftSon);
	}

	/**
	 * 获取同左单元格
	 * 
	 * @return 同左单元格
	 * */
	public List getLeftSonBes() {
		return bc.getLeftSonBes();
	}

	public void setLeftSonBe(List sons) {
		bc.setLeftSonBes(sons);
	}

	/**
	 * 添加同上单元格
	 * 
	 * @param upSon
	 *            同上单元格
	 * */
	public void addUpSonBe(BE upSon) {
		bc.addUpSonBe(upSon);

	}

	/**
	 * 获取同上单元格
	 * 
	 * @return 同上单元格
	 * */
	public List getUpSonBes() {
		return bc.getUpSonBes();
	}

	/**
	 * 从本算子起向左的回溯树
	 * 
	 * */
	public PE getLeftPE() {
		return bc.getLeftPE();
	}

	/**
	 * 从本算子起向上的回溯树
	 * 
	 * */
	public PE getUpPE() {
		return bc.getUpPE();
	}

	public ColumnRow getColumnRowFrom() {
		return bc.getColumnRowFrom();
	}

	public BoxCE[] getResultBoxCE() {
		return new BoxCE[] { this };
	}

	public int getColumn() {
		return bc.getColumn();
	}

	public void setColumn(int column) {
		bc.setColumn(column);
	}

	public int getColumnSpan() {
		return bc.getColumnSpan();
	}

	public void setColumnSpan(int columnSpan) {
		bc.setColumnSpan(columnSpan);
	}

	public int getRow() {
		return bc.getRow();
	}

	public void setRow(int row) {
		bc.setRow(row);
	}

	public int getRowSpan() {
		return bc.getRowSpan();
	}

	public void setRowSpan(int rowSpan) {
		bc.setRowSpan(rowSpan);
	}

	public void mark_result_index(int result_index) {
		bc.mark_result_index(result_index);
	}

	public int get_result_index() {
		return bc.get_result_index();
	}

	/**
	 * 获取值，交给计算节点处理
	 */
	public Object getBoxValueFormula() {
		return bc.getBoxValueFormula();
	}

	/**
	 * Only the first left son of ce (not of this) is extended. For a source cell spanning row_len
	 * rows, it adds the cells in column topCol+1 from row topRow+1 to topRow+row_len-1. For
	 * example, a span of 3 adds two cells.
	 */
	public void doExcelImportWithLeftSon(ResultECReport curReport, CellElement ce, int topCol, int topRow, int span) {
		List sons = ((BCE_WRITE) ce).getLeftSonBes();
		if (!sons.isEmpty()) {
			BE_WRITE be = (BE_WRITE) sons.get(0);
			int row_len = be.get_ce_from().getRowSpan();
			for (int k = 1; k < row_len; k++) {
				be.add_ce_array((BoxCE) curReport.getCellElement(topCol + 1, topRow + k));
			}
		}
	}

	/**
	 * Mirror of the left-son case. For a column span col_len, it adds the cells in row topRow+1
	 * from column topCol+1 to topCol+col_len-1. A span of 1 adds nothing.
	 */
	public void doExcelImportWithUpSon(ResultECReport curReport, CellElement ce, int topCol, int topRow, int span) {
		List sons = ((BCE_WRITE) ce).getUpSonBes();
		if (!sons.isEmpty()) {
			BE_WRITE be = (BE_WRITE) sons.get(0);
			int col_len = be.get_ce_from().getColumnSpan();
			for (int k = 1; k < col_len; k++) {
				be.add_ce_array((BoxCE) curReport.getCellElement(topCol + k, topRow + 1));
			}
		}
	}

	public boolean isWrite() {
		return true;
	}

	public String toString() {
		return "CE:" + this.getColumnRowFrom() + "<" + this.hashCode() + ">";
	}

    /**
     * Gives the copy its own BC object instead of sharing this one's, exactly as clone does.
     */
    public Object lightClone() throws CloneNotSupportedException{
        BCE_WRITE ce = (BCE_WRITE) super.clone();
        ce.bc = (BC)bc.clone();
        return ce;
    }

	/**
	 * Clone.
	 *
	 * @return value.
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		BCE_WRITE ce = (BCE_WRITE) super.clone();
		ce.bc = (BC) bc.clone();
		
		return ce;
	}

	/**
	 * Equals.
	 * @param o Equals with o.
	 * @return true if equals.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		// Two distinct objects are equal only when o is a BCE whose hashCode matches this cell's.
		return o instanceof BCE && ((BCE) o).hashCode() == this.hashCode();
	}

	/**
	 * 判断是否扩展元素
	 */
	public boolean isExtend() {
		return false;
	}

}
