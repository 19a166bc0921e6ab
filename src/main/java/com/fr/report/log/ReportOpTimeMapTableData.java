/*
 * Collects every logtime from the three record tables with no date filter, giving the time
 * distribution of template operations.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

/**
 * 模板操作时间分布。<br>
 * 信息来源于fr_exerecord表、fr_exprecord表和fr_ptrecord表。<br>
 * 返回字段<br>
 * -logtime 打印时间<br>
 */
public class ReportOpTimeMapTableData extends ReportOpDetailTableData {
	/**
	 * No parameters are declared, which matches a select that has no placeholders to fill.
	 */
	protected Parameter[] getDefineParameters() {
		return new Parameter[]{
			};
	}
	
	protected String getSingleQuery(String tableName){
		StringBuffer sb = new StringBuffer();
		
		sb.append("select ").append("logtime")
			.append(" ")
		.append("from ").append(tableName);
		
		return sb.toString();
	}
}
