/*
 * Answers chart type and chart name queries by passing each one straight to ChartFactory.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartGetter;
import com.fr.base.chart.BaseChartNameInt;

public class ChartGetter extends BaseChartGetter {
	/**
	 * 返回全部的图形对象(例如：柱形图、饼图、点图和其扩展 )
	 */
	public BaseChart[] getChartTypes(int contents) {
		return ChartFactory.getChartTypes(contents);
	}

	/**
	 * 返回图表的数目
	 * 
	 * @return 数目
	 */

	public int getChartNamesNumber() {
		// The count is the length of the full chart name array, not of the browser or base name
		// lists.
		return ChartFactory.getAllChartNames().length;
	}
	
	public BaseChartNameInt[] getAllChartNames4Browser(){
    	return ChartFactory.getAllChartNames4Browser();
    }
	public BaseChartNameInt[] getAllChartBaseNames(){
		return ChartFactory.getAllChartBaseNames();
	}
}
