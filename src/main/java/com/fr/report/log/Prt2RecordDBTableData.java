/*
 * Counts fr_ptrecord feedback rows per param for one template name and feedback type within a date
 * range.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 反馈日志表。<br>
 * @see PrtRecordDBTableData
 */
public class Prt2RecordDBTableData extends LogRecordDBTableData {
	protected Parameter[] getDefineParameters() {
		// TNAME is quoted and escaped as a String, while TYPE is parsed as an Integer and placed
		// unquoted.
		return new Parameter[]{
				new Parameter("TNAME", ""),
				new Parameter("TYPE", new Integer(0)),
				new Parameter("START_TIME", new Date()),
				new Parameter("END_TIME", new Date()),
			};
	}
	
	protected String getQuery(){
		StringBuffer sb = new StringBuffer();
		// count(param) skips null values. Rows whose param is null therefore form a group that
		// reports tcount 0.
		sb.append("select ").append("param")
			.append(", count(").append("param").append(") as tcount ")
		.append("from ").append("fr_ptrecord")
			.append(" where ").append("tname").append(" = '${TNAME}' and ")
			.append("type").append(" = ${TYPE} and ")
			.append("logtime").append(" >= '${START_TIME}' and ")
			.append("logtime").append(" < '${END_TIME}' ")
		.append(" group by ").append("param");
		return sb.toString();
	}
}
