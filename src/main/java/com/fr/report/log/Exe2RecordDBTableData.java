/*
 * Breaks down fr_exerecord runs of one template (TNAME) and one run type by param, over a date
 * range. It reports request and execution counts plus average, maximum and minimum run time.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 模板运行日志表。<br>
 * @see ExeRecordDBTableData
 */
public class Exe2RecordDBTableData extends LogRecordDBTableData{
	/**
	 * The String default for TNAME makes the base class escape quotes in it. The Integer default
	 * for TYPE makes a string value become an Integer, which sits unquoted in "= ${TYPE}".
	 */
	protected Parameter[] getDefineParameters() {
		return new Parameter[]{
				new Parameter("TNAME", ""),
				new Parameter("TYPE", new Integer(0)),
				new Parameter("START_TIME", new Date()),
				new Parameter("END_TIME", new Date()),
			};
	}
	
	protected String getQuery(){
		StringBuffer sb = new StringBuffer();
		// allcount counts rows with a logtime, while execount counts only rows with a non-null
		// time. A row without a run time raises allcount but is ignored by execount, avg, max and
		// min.
		sb.append("select ").append("param")
			.append(", count(").append("logtime").append(") as allcount ")
			.append(", count(").append("time").append(") as execount ")
			.append(", avg(").append("time").append(") as avgtime ")
			.append(", max(").append("time").append(") as maxtime ")
			.append(", min(").append("time").append(") as mintime ")
		.append("from ").append("fr_exerecord")
			.append(" where ").append("tname").append(" = '${TNAME}' and ")
			.append("type").append(" = ${TYPE} and ")
			.append("logtime").append(" >= '${START_TIME}' and ")
			.append("logtime").append(" < '${END_TIME}' ")
		.append(" group by ").append("param");
		return sb.toString();
	}
}
