/*
 * Lists single error records from fr_errrecord, newest first, limited to LIMIT rows and optionally
 * filtered by type. The base class fills the ${...} placeholders from the parameters declared
 * here.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 运行错误日志记录表。<br>
 * 信息来源于fr_errrecord表。<br>
 * @see ErrRecordDBTableData
 */
public class Err2RecordDBTableData extends LogRecordDBTableData{
	protected Parameter[] getDefineParameters() {
		return new Parameter[]{
				new Parameter("TYPE", new Integer(0)),
				new Parameter("START_TIME", new Date()),
				new Parameter("END_TIME", new Date()),
				new Parameter("LIMIT", new Integer(1000)),
			};
	}
	
	protected String getQuery(){
		StringBuffer sb = new StringBuffer();
		// The where clause holds a template formula. When TYPE is 10 it expands to nothing, so
		// every type matches. Otherwise it inserts "type = <TYPE> and", so TYPE 3 yields "where
		// type = 3 and logtime >= ...".
		sb.append("select limit 0 ${LIMIT} ")
			.append("msg")
			.append(", ").append("trace")
			.append(", ").append("sinfo")
			.append(", ").append("logtime")
			.append(" ")
		.append("from ").append("fr_errrecord")
			.append(" where ").append(" ${if(TYPE == 10, \"\", \"")
			.append("type").append(" = \" + TYPE + \" and \")}")
			.append("logtime").append(" >= '${START_TIME}' and ")
			.append("logtime").append(" < '${END_TIME}' ")
		.append(" order by ").append("logtime")
			.append(" desc ;");
		return sb.toString();
	}
	
	/**
	 * Returning false keeps the START_TIME and END_TIME strings whole, time of day included,
	 * instead of cutting them to dates.
	 */
	protected boolean onlyDay(){
		return false;
	}
}
