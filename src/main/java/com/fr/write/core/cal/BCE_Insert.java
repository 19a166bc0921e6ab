/*
 * Defines the write-mode result cell for a newly inserted row. Both constructors flag the cell as
 * a new insert. getBoxValueFormula returns either the cell's own value or the template cell's
 * value, depending on the template's insert policy.
 */
package com.fr.write.core.cal;

import com.fr.general.ComparatorUtils;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.core.cal.BE;

/**
 * insert单元格计算节点
 */
public class BCE_Insert extends BCE_WRITE{
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	public BCE_Insert(Object value, BE be_from) {
		super(value, be_from);
		setNewInsert(true);
	}

	public BCE_Insert(Object value) {
		this(value, null);
	}
	
	/**
	 * 获取值。插入策略为默认时返回本身的值，否则返回模板单元格的值
	 */
	 public Object getBoxValueFormula(){
		 TemplateCellElement te = this.bc.getBeFrom().get_ce_from();		
			//如果应该取本身值，则返回他本身的值
			if(te.getCellInsertPolicyAttr() != null && 
					ComparatorUtils.equals(
							CellInsertPolicyAttr.INSERT_POLICY_DEFAULT, te.getCellInsertPolicyAttr().getInsertPolicy())) {
				return getValue();
			}else{
				return te.getValue();//直接向上取模板值
			}
	}

	/**
	 * Return is BoxCE_Extend.
	 * 
	 * @return Return is BoxCE_Extend.
	 */
	public boolean isExtend() {

		return false;
	}
	 
}
