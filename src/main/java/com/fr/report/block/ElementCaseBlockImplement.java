/*
 * Presents an element case as a block whose cells come from the injected creator. Its bounds
 * always start at the origin and span the summed column widths and row heights. The block has no
 * name or attribute that can be set.
 */
package com.fr.report.block;

import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * elementcase区块实现
 */
public class ElementCaseBlockImplement extends AbstractElementCase implements Block {
	
	private CellElementCaseCreator creator = null;

	/**
	 * The creator must be non-null before any default cell is needed, because
	 * createDefaultCellElementCase calls it without a check.
	 */
	protected ElementCaseBlockImplement(CellElementCaseCreator creator) {
		this.creator = creator;
	}

	protected CellElement createDefaultCellElementCase() {
		return creator.createDefaultCellElementCase();
	}

	public PolyBlockAttr getBlockAttr() {
		return null;
	}

	public String getBlockName() {
		return null;
	}

	public void setBlockName(String blockname) {
		throw new UnsupportedOperationException();
	}

	public UnitRectangle getBounds() {
		return new UnitRectangle(UNIT.ZERO, UNIT.ZERO, ReportHelper
				.getTotalColumnWidth(this), ReportHelper
				.getTotalRowHeight(this));
	}

	/**
	 * 设置区块的长宽，非法操作
	 */
	public void setBounds(UnitRectangle bounds) {
		throw new UnsupportedOperationException();
	}

	public boolean isCells() {
		return true;
	}

	/**
	 * 重置区块的rowlength和columnlength
	 */
	public void resetRowAndColumnLength() {
		getColumnWidthList_DEC().reset();
		getRowHeightList_DEC().reset();
	}
}
