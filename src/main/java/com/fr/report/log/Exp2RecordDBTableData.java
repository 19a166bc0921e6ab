/*
 * Gives per-param export statistics for one template (TNAME) and one type in fr_exprecord over a
 * date range. It reports a count plus average, maximum and minimum time.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 导出日志表。<br>
 * @see ExpRecordDBTableData
 */
public class Exp2RecordDBTableData extends LogRecordDBTableData{
	protected Parameter[] getDefineParameters() {
		// TNAME is placed inside quotes in the query and TYPE is placed bare. This matches the
		// String and Integer defaults that steer conversion in the base class.
		return new Parameter[]{
				new Parameter("TNAME", ""),
				new Parameter("TYPE", new Integer(0)),
				new Parameter("START_TIME", new Date()),
				new Parameter("END_TIME", new Date()),
			};
	}
	
	protected String getQuery(){
		StringBuffer sb = new StringBuffer();
		// tcount is count(time), so rows with a null time are left out of every aggregate here.
		sb.append("select ").append("param")
			.append(", count(").append("time").append(") as tcount ")
			.append(", avg(").append("time").append(") as avgtime ")
			.append(", max(").append("time").append(") as maxtime ")
			.append(", min(").append("time").append(") as mintime ")
		.append("from ").append("fr_exprecord")
			.append(" where ").append("tname").append(" = '${TNAME}' and ")
			.append("type").append(" = ${TYPE} and ")
			.append("logtime").append(" >= '${START_TIME}' and ")
			.append("logtime").append(" < '${END_TIME}' ")
		.append(" group by ").append("param");
		return sb.toString();
	}
}
