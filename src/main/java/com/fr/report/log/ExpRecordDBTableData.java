/*
 * Summarises fr_exprecord per template name for one export type over a date range. Each row gives
 * a count and the average, maximum and minimum time.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 导出日志表。<br>
 * 信息来源于fr_exprecord表。<br>
 * 参数：<br>
 * -TYPE 运行类型<br>
 * -START_TIME 开始时间<br>
 * -END_TIME 结束时间<br>
 * 返回字段<br>
 * -tname 模块名<br>
 * -tcount 请求次数<br>
 * -avgtime 平均运行时间<br>
 * -maxtime 最大运行时间<br>
 * -mintime 最小运行时间
 */
public class ExpRecordDBTableData extends LogRecordDBTableData {
	/**
	 * An Integer TYPE is required because "= ${TYPE}" is unquoted. The base class parses string
	 * input with Integer.valueOf and fails on non-numeric text.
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
		// Unlike the run summary there is no count(logtime). tcount therefore counts only export
		// rows that recorded a time.
		sb.append("select ").append("tname")
			.append(", count(").append("time").append(") as tcount ")
			.append(", avg(").append("time").append(") as avgtime ")
			.append(", max(").append("time").append(") as maxtime ")
			.append(", min(").append("time").append(") as mintime ")
		.append("from ").append("fr_exprecord")
			.append(" where ").append("type").append(" = ${TYPE} and ")
			.append("logtime").append(" >= '${START_TIME}' and ")
			.append("logtime").append(" < '${END_TIME}' ")
		.append(" group by ").append("tname");
		return sb.toString();
	}
}
