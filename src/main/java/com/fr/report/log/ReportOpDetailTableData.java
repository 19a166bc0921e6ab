/*
 * Lists every run, export and feedback record in a date range, one row each, by joining the same
 * column list from the three record tables with union all. Subclasses change only getSingleQuery
 * and reuse the union, the parameters and the day handling.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 模板操作详细记录表。<br>
 * 信息来源于fr_exerecord表、fr_exprecord表和fr_ptrecord表。<br>
 * 参数：<br>
 * -START_TIME 开始时间<br>
 * -END_TIME 结束时间<br>
 * 返回字段<br>
 * -tname 模块名<br>
 * -logtime 打印时间<br>
 * -ip ip地址<br>
 * -type 运行类型<br>
 * -userrole 用户角色<br>
 * -username 操作用户
 */
public class ReportOpDetailTableData extends LogRecordDBTableData {
	protected Parameter[] getDefineParameters() {
		return new Parameter[]{
				new Parameter("START_TIME", new Date()),
				new Parameter("END_TIME", new Date()),
			};
	}
	
	protected String getQuery(){
		StringBuffer sb = new StringBuffer();
		// union all keeps duplicate rows and needs every part to return the same number of
		// compatible columns. getSingleQuery must therefore build the same column list for each
		// table name.
		sb.append(getSingleQuery("fr_exerecord"))
			.append(" union all ").append(getSingleQuery("fr_exprecord"))
			.append(" union all ").append(getSingleQuery("fr_ptrecord"));
		
		return sb.toString();
	}
	
	protected boolean onlyDay(){
		return true;
	}
	
	/**
	 * Builds the select for one table. tableName is pasted in as is, so it must be one of the
	 * fixed record table names.
	 */
	protected String getSingleQuery(String tableName){
		StringBuffer sb = new StringBuffer();
		
		sb.append("select ").append("tname")
			.append(", ").append("logtime")
			.append(", ").append("ip")
			.append(", ").append("type")
			.append(", ").append("userrole")
			.append(", ").append("username")
			.append(" ")
		.append("from ").append(tableName)
			.append(" where ")
			.append("logtime").append(" >= '${START_TIME}' and ")
			.append("logtime").append(" < '${END_TIME}' ");
		
		return sb.toString();
	}
}
