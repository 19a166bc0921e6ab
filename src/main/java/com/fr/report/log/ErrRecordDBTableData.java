/*
 * Counts fr_errrecord rows per error type within a logtime range. onlyDay is inherited as true, so
 * the base class widens the range to whole days.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 运行错误统计日志表。<br>
 * 信息来源于fr_errrecord表。<br>
 * 参数：<br>
 * -START_TIME 开始时间<br>
 * -END_TIME 结束时间<br>
 * 返回字段<br>
 * -type 错误类型<br>
 * -tcount 错误次数
 */
public class ErrRecordDBTableData extends LogRecordDBTableData{
	protected Parameter[] getDefineParameters() {
		return new Parameter[]{
				new Parameter("START_TIME", new Date()),
				new Parameter("END_TIME", new Date()),
			};
	}
	
	protected String getQuery(){
		StringBuffer sb = new StringBuffer();
		// count(logtime) counts rows with a non-null logtime. The range filter already rules out
		// null logtime, so this equals the number of matched rows.
		sb.append("select ").append("type")
			.append(", count(").append("logtime").append(") as tcount ")
		.append("from ").append("fr_errrecord")
			.append(" where ").append("logtime").append(" >= '${START_TIME}' and ")
			.append("logtime").append(" < '${END_TIME}' ")
		.append(" group by ").append("type");
		return sb.toString();
	}
}
