package com.fr.report.worksheet;

import com.fr.form.FormElementCaseResultProvider;
import com.fr.report.core.cal.SE;
import com.fr.stable.script.ColumnRowRange;

/**
 * 表单中元素所用的结果工作表，单元格范围的值交给SE计算。
 */
public class ElementCaseResultWorkSheet extends PageRWorkSheet implements FormElementCaseResultProvider {

	/**
	 * Range lookups are delegated to this SE; it is null after the no-argument constructor until
	 * setSe is called.
	 */
	private SE se;
	
	public ElementCaseResultWorkSheet() {
	}
	
	public ElementCaseResultWorkSheet(SE se){
		this.se = se;
	}
	
	/**
	 * @return the se
	 */
	public SE getSe() {
		return se;
	}

	/**
	 * @param se the se to set
	 */
	public void setSe(SE se) {
		this.se = se;
	}

	/**
	 * @param range 单元格范围
	 * @return 单元格的值
	 */
	public Object resolveColumnRowRange(ColumnRowRange range) {
		// Throws NullPointerException if no SE was set.
		return se.resolveColumnRowRange(range);
	}
}
