/*
 * Counts fr_ptrecord feedback rows per template name for one feedback type within a date range.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 反馈日志表。<br>
 * 信息来源于fr_ptrecord表。<br>
 * 参数：<br>
 * -TYPE 反馈类型<br>
 * -START_TIME 开始时间<br>
 * -END_TIME 结束时间<br>
 * 返回字段<br>
 * -tname 模块名<br>
 * -tcount 反馈次数
 */
public class PrtRecordDBTableData extends LogRecordDBTableData{
	/**
	 * TYPE must be numeric because the template places it unquoted. String input is converted
	 * through its Integer default.
	 */
	protected Parameter[] getDefineParameters() {
		return new Parameter[]{
				new Parameter("TYPE", new Integer(0)),
				new Parameter("START_TIME", new Date()),
				new Parameter("END_TIME", new Date()),
			};
	}
	
	protected String getQuery(){
		StringBuffer sb = new StringBuffer();
		// count(tname) gives the rows per template. A group of null tname values would report
		// tcount 0.
		sb.append("select ").append("tname")
			.append(", count(").append("tname").append(") as tcount ")
		.append("from ").append("fr_ptrecord")
			.append(" where ").append("type").append(" = ${TYPE} and ")
			.append("logtime").append(" >= '${START_TIME}' and ")
			.append("logtime").append(" < '${END_TIME}' ")
		.append(" group by ").append("tname");
		return sb.toString();
	}
}
