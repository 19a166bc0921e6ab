package com.fr.report.log;

/**
 * 用户行为统计记录表。<br>
 * 信息来源于fr_exerecord表、fr_exprecord表和fr_ptrecord表。<br>
 * 参数：<br>
 * -START_TIME 开始时间<br>
 * -END_TIME 结束时间<br>
 * 返回字段<br>
 * -tname 模块名<br>
 * -type 运行类型<br>
 * -param 参数
 */
public class ReportOpStatisticsTableData extends ReportOpDetailTableData {
	/**
	 * Same time filter as the detail table, but returns the raw tname, type and param rows without
	 * grouping.
	 */
	protected String getSingleQuery(String tableName){
		StringBuffer sb = new StringBuffer();
		
		sb.append("select ").append("tname")
			.append(", ").append("type")
			.append(", ").append("param")
			.append(" ")
		.append("from ").append(tableName)
			.append(" where ")
			.append("logtime").append(" >= '${START_TIME}' and ")
			.append("logtime").append(" < '${END_TIME}' ");
		
		return sb.toString();
	}
}
