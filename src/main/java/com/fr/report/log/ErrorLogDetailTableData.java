/*
 * Lists error records from fr_errrecord with module, time, message and stack trace, newest first,
 * for a date range.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 运行错误详细信息日志表。<br>
 * 信息来源于fr_errrecord表。<br>
 * 参数：<br>
 * -START_TIME 开始时间<br>
 * -END_TIME 结束时间<br>
 * 返回字段<br>
 * -tname 模块名<br>
 * -logtime 打印时间<br>
 * -msg 错误信息<br>
 * -trace 堆栈
 */
public class ErrorLogDetailTableData extends LogRecordDBTableData{
	protected Parameter[] getDefineParameters() {
		return new Parameter[]{
				new Parameter("START_TIME", new Date()),
				new Parameter("END_TIME", new Date()),
			};
	}
	
	protected String getQuery(){
		StringBuffer sb = new StringBuffer();
		// The "msg is not null" condition drops rows without an error message, so only entries
		// that carry one appear.
		sb.append("select ").append("tname")
			.append(", ").append("logtime")
			.append(", ").append("msg")
			.append(", ").append("trace")
			.append(" ")
		.append("from ").append("fr_errrecord")
			.append(" where ").append("logtime").append(" >= '${START_TIME}' and ")
			.append("logtime").append(" < '${END_TIME}' ")
				.append("and msg is not null ")
		.append(" order by ").append("logtime")
			.append(" desc ;");
		return sb.toString();
	}
	
	/**
	 * Returning true makes the base class cut both times to yyyy-MM-dd and move END_TIME one day
	 * forward, so the whole end date is included.
	 */
	protected boolean onlyDay(){
		return true;
	}
}
