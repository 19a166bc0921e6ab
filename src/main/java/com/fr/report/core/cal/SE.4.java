package com.fr.report.core.cal;

import com.fr.base.BaseUtils;
import com.fr.base.Utils;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chartdata.BaseBubbleReportDefinition;
import com.fr.base.chartdata.BaseBubbleSeriesValue;
import com.fr.base.chartdata.BaseGanttReportDefinition;
import com.fr.base.chartdata.BaseGisMapReportDefinition;
import com.fr.base.chartdata.BaseMapMoreReportDefinition;
import com.fr.base.chartdata.BaseMapSingleReportDefinition;
import com.fr.base.chartdata.BaseMeterReportDefinition;
import com.fr.base.chartdata.BaseNormalReportDefinition;
import com.fr.base.chartdata.BaseReportDefinition;
import com.fr.base.chartdata.BaseScatterReportDefinition;
import com.fr.base.chartdata.BaseScatterSereisValue;
import com.fr.base.chartdata.BaseSeriesDefinition;
import com.fr.base.chartdata.BaseStockReportDefinition;
import com.fr.base.chartdata.BaseTableDefinition;
import com.fr.base.chartdata.BubbleData;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.GanttData;
import com.fr.base.chartdata.GisMapData;
import com.fr.base.chartdata.MapData;
import com.fr.base.chartdata.MeterData;
import com.fr.base.chartdata.NormalData;
import com.fr.base.chartdata.ScatterData;
import com.fr.base.chartdata.StockData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.general.FArray;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.stable.ColumnRow;
import com.fr.stable.ListSet;
import com.fr.stable.Primitive;
import com.fr.stable.bridge.StableFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Sheet executer that turns each chart definition in a cell into chart data and paints it.
 */
public class SE extends SheetExecuter {
	/**
	 * Key of the calculator attribute holding a LinkedList of boxes, which is pushed and popped
	 * around series-name evaluation.
	 */
	private static final Object PE_CC_LIST;

	
	/**
	 * Int array held per series name in the maps returned by dealFArrayInList.
	 */
	private class IntegerWrapper{
		int[] values;
		
		public IntegerWrapper(int[] values){
			this.values = values;
		}
	}
	
	/**
	 * 处理图表.
	 * @param box 图表所在的单元格
	 * @param collection  图表集合.
	 * @param width 宽度.
	 * @param height 高度.
	 */
	private BaseChartPainter dealWithChart(BoxCE box, BaseChartCollection collection, int width, int height) {
		// A null or empty collection yields no painter at all, not an empty one.
		if(collection == null || collection.getChartCount() == 0) return null;
		
		// One painter is shared by all charts. Each chart adds one glyph under its own name.
		BaseChartPainter painter = collection.createChartPainterNoData(calculator, width, height);
		int len = collection.getChartCount();
		for(int chartIndex = 0; chartIndex < len; chartIndex++) {
			// The current cell position is saved, and the chart's box position is used while its
			// definitions are evaluated. It is put back only when one existed before. Otherwise
			// the position set here stays after the method returns.
			ColumnRow tmp = (ColumnRow) calculator.getAttribute(ColumnRow.class);
			if(box != null) {
				calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(box.getColumn(), box.getRow()));
			} else {
				calculator.setAttribute(ColumnRow.class, null);
			}
				
			BaseChart chart = collection.getChartWithIndex(chartIndex);
			ChartData data = null;
			
			TopDefinition filter = chart.getFilterDefinition();
			if(filter instanceof BaseTableDefinition) {
				data = ((BaseTableDefinition)filter).calcu4ChartData(calculator);
			} else if (filter instanceof BaseReportDefinition){
				if(filter instanceof BaseNormalReportDefinition) {
					BaseNormalReportDefinition rd = (BaseNormalReportDefinition)filter;
					
					//把取出来的list合并, 同名的系列合并到同一行
					ArrayList value2DList = new ArrayList();
					
					ArrayList series = new ArrayList();
					ArrayList link= new ArrayList(); 
					
					ArrayList move2_list = new ArrayList();
					ArrayList move3_list = new ArrayList();
					
					// Category values are kept both as a flat list, for labels, and as sorted
					// boxes, for the position checks below.
					FArray calculatedResult = calculateChartDataDefinition(rd.getCategoryName(), calculator);
					dealFArrayInList(link, calculatedResult);
					
					BoxCE[] link_array = collectAndSortAsBoxArray(calculatedResult, false);
					
					calculatedResult = calculateChartDataDefinition(rd.getMoreCateWithIndex(0), calculator);
					dealFArrayInList(move2_list, calculatedResult);
					
					calculatedResult = calculateChartDataDefinition(rd.getMoreCateWithIndex(1), calculator);
					dealFArrayInList(move3_list, calculatedResult);

					//重复去掉
					if(!move2_list.isEmpty()){
						ListSet temp = new ListSet();
						Iterator it = move2_list.iterator();
						while(it.hasNext()) {
							temp.add(it.next());
						}
						
						move2_list = new ArrayList(temp);
					}

					if(!move3_list.isEmpty()){
						ListSet temp = new ListSet();
						Iterator it = move3_list.iterator();
						while(it.hasNext()) {
							temp.add(it.next());
						}
						
						move3_list = new ArrayList(temp);
					}

					for (int i = 0, size = rd.size(); i < size; i++) {
						BaseSeriesDefinition cd = (BaseSeriesDefinition) rd.get(i);
						
						// The box is on the shared list only while the series name is evaluated.
						// removeLast must pair with this add so the list returns to its former
						// length.
						LinkedList pe_cc_list = (LinkedList)calculator.getAttribute(PE_CC_LIST);
						pe_cc_list.add(box);
						
						calculatedResult = calculateChartDataDefinition(cd.getSeriesName(), calculator);
						pe_cc_list.removeLast();
						
						ListSet name = new ListSet();
						BoxCE[] seriesNameBoxTemp = collectAndSortAsBoxArray(calculatedResult, true);
						// When the name result is all boxes, names come from the sorted boxes, and
						// Primitive values are skipped. Otherwise plain elements and the contents
						// of nested box arrays are both taken.
						boolean lineNameBox = checkAllBoxCE(calculatedResult);
						if(lineNameBox){
							
							for(int n = 0, nameLen = seriesNameBoxTemp.length; n < nameLen; n++){
								if(!(seriesNameBoxTemp[n].getValue() instanceof Primitive)){
									name.add(Utils.objectToString(dealChartValueFormula(seriesNameBoxTemp[n].getValue())));//转成字符串
								}
							}
						} else{
							FArray array = calculatedResult;
							for(int arrayIndex = 0, array_len = array.length(); arrayIndex < array_len; arrayIndex++){
								if(array.elementAt(arrayIndex) instanceof BoxCE[]){
									BoxCE[] valueBox = (BoxCE[])array.elementAt(arrayIndex);
									for(int l = 0, valueBox_len = valueBox.length; l < valueBox_len; l++){
										name.add(Utils.objectToString(dealChartValueFormula(valueBox[l].getValue())));
									}
								} else{
									if(!(array.elementAt(arrayIndex) instanceof Primitive)){
										name.add(Utils.objectToString(dealChartValueFormula(array.elementAt(arrayIndex))));
									}
								}
							}
						}

						calculatedResult = calculateChartDataDefinition(cd.getValue(), calculator);
						
						// Values that are not all boxes go entirely into the series of the first
						// name, appended in order. With no name they are dropped. The continue
						// skips the 2D layout below.
						if(!checkAllBoxCE(calculatedResult)) {
							FArray array = calculatedResult;
							if(name.size() > 0){
								int arrayIndex = 0;
								// Only the first computed name is used for these values.
								int lineIndex = series.indexOf(name.get(arrayIndex));
								
								List currentList;
								if(lineIndex != -1){
									currentList = (ArrayList)value2DList.get(lineIndex);
								} else{
									currentList = new ArrayList();
									series.add(name.get(arrayIndex));
									value2DList.add(currentList);
								}
								for(int k = 0, arrayLen = array.length(); k < arrayLen; k++){
									if(array.elementAt(k) instanceof BoxCE[]){
										BoxCE[] valueBox = (BoxCE[])array.elementAt(k);
										for(int l = 0, valueBox_len = valueBox.length; l < valueBox_len; l++){
											currentList.add(dealChartValueFormula(valueBox[l].getValue()));
										}
									} else{
										if(!(array.elementAt(k) instanceof Primitive)){
											currentList.add(dealChartValueFormula(array.elementAt(k)));
										}
									}
								}
							}
							
							continue;
						}

						Object[][] values = boxCE2Array2D(calculatedResult);
						if(lineNameBox){
							BoxCE[] valueBox = collectAndSortAsBoxArray(calculatedResult, true);
							BoxCE[] lineBox = seriesNameBoxTemp;
							
							if(values.length == 1 || (values.length > 0 && values[0].length == 1)) {
								
								// Column match: values form one row, and the category, series-name
								// and value boxes start in the same column and end at the same
								// column plus span. For example, category boxes in columns 2 to 4
								// with span 1 end at 5, so name and value boxes must also end at
								// 5.
								if(values.length == 1 && link_array.length > 0 && lineBox.length > 0 && link_array[0].getColumn() == lineBox[0].getColumn() && lineBox[0].getColumn() == valueBox[0].getColumn()
										&& (link_array[link_array.length - 1].getColumn() + link_array[link_array.length - 1].getColumnSpan() == lineBox[lineBox.length - 1].getColumn() + lineBox[lineBox.length - 1].getColumnSpan())
										&& (lineBox[lineBox.length - 1].getColumn() + lineBox[lineBox.length - 1].getColumnSpan() == valueBox[valueBox.length - 1].getColumn() + valueBox[valueBox.length - 1].getColumnSpan())
								){
									//列匹配
									values = boxCE2Array2D4List(link_array, lineBox, valueBox, link, move2_list, move3_list);
								} else if(values.length > 0 && values[0].length == 1 && link_array.length > 0 && lineBox.length > 0 && link_array[0].getRow() == lineBox[0].getRow() && lineBox[0].getRow() == valueBox[0].getRow()
										&& (link_array[link_array.length - 1].getRow() + link_array[link_array.length - 1].getRowSpan() == lineBox[lineBox.length - 1].getRow() + lineBox[lineBox.length - 1].getRowSpan())
										&& (lineBox[lineBox.length - 1].getRow() + lineBox[lineBox.length - 1].getRowSpan() == valueBox[valueBox.length - 1].getRow() + valueBox[valueBox.length - 1].getRowSpan())
								){
									//行匹配
									values = boxCE2Array2D4List(link_array, lineBox, valueBox, link, move2_list, move3_list);
								}else{
									// Neither the column nor the row extents line up, so the three
									// box groups are combined without the category lists.
									values = boxCE2Array2D(link_array, lineBox, valueBox);
								}
							} else if((link_array.length > 0 && lineBox.length > 0 && valueBox.length > 0 && (link_array[0].equals(valueBox[0].getLeftPE()) || lineBox[0].equals(valueBox[0].getUpPE())))
								|| (link_array.length > 0 && valueBox.length > 0 && link_array[0].getColumn() == valueBox[0].getColumn() - 1 && link_array[0].getRow() == valueBox[0].getRow())
								|| (lineBox.length > 0 && valueBox.length > 0 && lineBox[0].getRow() == valueBox[0].getRow() - 1 && lineBox[0].getColumn() == valueBox[0].getColumn())
								|| (values.length > 0 && link_array.length != lineBox.length && link_array.length == values.length && lineBox.length == values[0].length)
							){
								//行列转置
								int row = values.length;
								// Transposes so that each row holds one series. For example, a 3
								// by 2 block becomes 2 by 3. This is done when the category box is
								// the left parent or the name box is the up parent of the first
								// value, when a category sits directly left of or a name directly
								// above the first value, or when the category count matches the
								// rows and the name count matches the columns.
								int col = row == 0 ? 0 : values[0].length;
								Object[][] temp = new Object[col][row];
								for(int j = 0; j < row; j++){
									for(int k = 0; k < col; k++){
										temp[k][j] = values[j][k];
									}
								}
								
								values = temp;
							}
						} else{
							// With at most one series name and a single column of values, the
							// column becomes one row. For example, a 4 by 1 block becomes 1 by 4,
							// so a vertical list forms one series instead of four.
							if(name.size() <= 1 && values.length >= 1 && values[0].length == 1){
								Object[][] tem = new Object[1][values.length];
								for(int j = 0, row = values.length; j < row; j++){
									tem[0][j] = values[j][0];
								}
								
								values = tem;
							}
						}
						
						// Row j belongs to name j. A name already in series appends to its
						// existing row, which merges same-named series. Rows beyond the name count
						// become new series named null.
						for(int j = 0, row = values.length; j < row; j++){
							List currentList;
							if(j < name.size()) {
								int lineIndex = series.indexOf(name.get(j));
								if(lineIndex != -1){
									currentList = (ArrayList)value2DList.get(lineIndex);
								} else{
									currentList = new ArrayList();
									series.add(name.get(j));
									value2DList.add(currentList);
								}
							} else {
								currentList = new ArrayList();
								series.add(null);
								value2DList.add(currentList);
							}
							// Every row is read to the width of the first row.
							for(int k = 0, col = row == 0 ? 0 : values[0].length; k < col; k++){
								currentList.add(dealChartValueFormula(values[j][k]));
							}
						}
					}
					
					// series and value2DList are always added to in pairs, so names and rows line
					// up by index.
					Object[][] value2D = BaseUtils.list2Array2D(value2DList);
					Object[] nameModel = series.toArray(new Object[value2D.length]);
					
					Object[] valueModel;
					if(value2D.length > 0){
						// Keeps only as many categories as the first data row has columns. For
						// example, 5 categories over 3 values keep the first 3. With fewer
						// categories, toArray pads the array to the column count with nulls, as in
						// [c1, c2, null] for 3 columns.
						while(link.size() > value2D[0].length) {//去掉超出数据列数的分类名
							link.remove(link.size() - 1);
						}
						
						valueModel = link.toArray(new Object[value2D[0].length]);
					} else{
						link.clear();
						valueModel = new Object[0];
					}

					NormalData normalData = (NormalData) StableFactory.createNewObject("NormalData");
					if(normalData != null){
						normalData.initsData(valueModel, nameModel, value2D);
						//初始化第二维和第三维的cate
						if(!move2_list.isEmpty()){
							normalData.setSecondCates(move2_list.toArray(new Object[move2_list.size()]));
							if(!move3_list.isEmpty()){
								normalData.setThirdCates(move3_list.toArray(new Object[move3_list.size()]));
							}
						}
					}
					data = normalData;
					
					// With no rows or no category labels, one empty category, name and value are
					// loaded so the chart still has data to draw.
					if(data == null || value2D.length == 0 || data.getCategoryLabelCount() == 0) {//没有数据时初始化默认值
						normalData.initsData(new Object[]{""}, new Object[]{""}, new Object[][]{{""}});
						data = normalData;
					}
				} else if (filter instanceof BaseBubbleReportDefinition) {
					BaseBubbleReportDefinition bb = (BaseBubbleReportDefinition)filter;

					ArrayList items = new ArrayList();//气泡图的气泡名字 
					ArrayList listX = new ArrayList();//X轴的值
					ArrayList listY = new ArrayList();//Y轴的值
					ArrayList listSize = new ArrayList();//气泡的大小
					
					HashMap<String, IntegerWrapper> map = new HashMap<String, IntegerWrapper>();//名字有重复的话,下面的数列需要合并起来

					FArray result;
					int size = bb.size();
					for(int m = 0; m < size; m++) {
						BaseBubbleSeriesValue bbsv = (BaseBubbleSeriesValue)bb.get(m);

						Object obj = bbsv.getBubbleSereisName();

						ArrayList listXCurrent = new ArrayList();//X轴的值
						ArrayList listYCurrent = new ArrayList();//Y轴的值
						ArrayList listSizeCurrent = new ArrayList();//气泡的大小

						result = calculateChartDataDefinition(obj, calculator);
						// The returned map replaces the previous one for each series. When it has
						// entries, dealWithMap4Bubble merges same-named series into shared rows.
						// Otherwise this series adds its own row to each axis list.
						map = dealFArrayInList(items, result);
						
						result = calculateChartDataDefinition(bbsv.getBubbleSeriesX(), calculator);
						dealFArrayInList(listXCurrent, result);
						
						result = calculateChartDataDefinition(bbsv.getBubbleSeriesY(), calculator);
						dealFArrayInList(listYCurrent, result);
						
						result = calculateChartDataDefinition(bbsv.getBubbleSeriesSize(), calculator);
						dealFArrayInList(listSizeCurrent, result);
						
						if(map != null && !map.isEmpty()) {
							//合并三个列表, 处理同名的列表为同一维数. 
							dealWithMap4Bubble(items, map, listXCurrent, listYCurrent, listSizeCurrent
									, listX, listY, listSize);
						} else{
							listX.add(listXCurrent);
							listY.add(listYCurrent);
							listSize.add(listSizeCurrent);
						}
					}
					
					BubbleData bubbleData = (BubbleData)StableFactory.createNewObject("BubbleData");
					// Each per-series list becomes one row of the 2D X, Y and size arrays.
					bubbleData.initsData(items.toArray(), BaseUtils.list2Array2D(listX), BaseUtils.list2Array2D(listY), BaseUtils.list2Array2D(listSize));
					data = bubbleData;
				} else if (filter instanceof BaseScatterReportDefinition) {
					BaseScatterReportDefinition sd = (BaseScatterReportDefinition)filter;

					ArrayList items = new ArrayList();//散点图的系列名字 
					ArrayList listX = new ArrayList();//X轴的值
					ArrayList listY = new ArrayList();//Y轴的值

					HashMap<String, IntegerWrapper> map = new HashMap<String, IntegerWrapper>();

					FArray result;
					
					int size = sd.size();
					for(int m = 0; m < size; m++) {
						ArrayList listXCurrent = new ArrayList();//X轴的值
						ArrayList listYCurrent = new ArrayList();//Y轴的值
						BaseScatterSereisValue ssv = (BaseScatterSereisValue)sd.get(m);
						Object obj = ssv.getScatterSeriesName();

						result = calculateChartDataDefinition(obj, calculator);
						map = dealFArrayInList(items, result);
						
						result = calculateChartDataDefinition(ssv.getScatterSeriesX(), calculator);
						dealFArrayInList(listXCurrent, result);
						
						result = calculateChartDataDefinition(ssv.getScatterSeriesY(), calculator);
						dealFArrayInList(listYCurrent, result);
						
						// Same merge rule as the bubble case, for X and Y only.
						if(map != null && !map.isEmpty()) {
							dealWithMap4Scatter(items, map, listXCurrent, listYCurrent, listX, listY);
						} else{
							listX.add(listXCurrent);
							listY.add(listYCurrent);
						}
					}
					
					ScatterData scatterData = (ScatterData)StableFactory.createNewObject("ScatterData");
					scatterData.initsData(items.toArray(), BaseUtils.list2Array2D(listX), BaseUtils.list2Array2D(listY));
					data = scatterData;
				} else if (filter instanceof BaseStockReportDefinition){
					BaseStockReportDefinition sd = (BaseStockReportDefinition)filter;
					
					ArrayList linkList = new ArrayList();
					ArrayList volumnList = new ArrayList();
					ArrayList openList = new ArrayList();
					ArrayList highList = new ArrayList();
					ArrayList lowList = new ArrayList();
					ArrayList closeList = new ArrayList();
					
					FArray result = calculateChartDataDefinition(sd.getCategoryName(), calculator);
					dealFArrayInList(linkList, result);
					
					result = calculateChartDataDefinition(sd.getStockVolumn(), calculator);
					dealFArrayInList(volumnList, result);
					
					result = calculateChartDataDefinition(sd.getStockOpen(), calculator);
					dealFArrayInList(openList, result);

					result = calculateChartDataDefinition(sd.getStockHigh(), calculator);
					dealFArrayInList(highList, result);
					
					result = calculateChartDataDefinition(sd.getStockLow(), calculator);
					dealFArrayInList(lowList, result);
					
					result = calculateChartDataDefinition(sd.getStockClose(), calculator);
					dealFArrayInList(closeList, result);
					
					StockData stockData = (StockData)StableFactory.createNewObject("StockData");
					// Lists are passed in the order category, open, high, low, close, volume,
					// which differs from the order in which they are computed.
					stockData.initsData(linkList.toArray(), openList.toArray(), highList.toArray(), lowList.toArray(), closeList.toArray(), volumnList.toArray());
					data = stockData;
				} else if (filter instanceof BaseGanttReportDefinition){
					BaseGanttReportDefinition sd = (BaseGanttReportDefinition)filter;
					
					ArrayList lineList = new ArrayList();
					ArrayList listX1 = new ArrayList();
					ArrayList listY1 = new ArrayList();
					ArrayList listX2 = new ArrayList();
					ArrayList listY2 = new ArrayList();
					ArrayList listZ = new ArrayList();
					ArrayList itemIDList = new ArrayList();
					
					FArray result = calculateChartDataDefinition(sd.getStep(), calculator);
					dealFArrayInList(lineList, result);
					//行名字的列表重复也只显示一个
					ListSet l = new ListSet();
					for(int i = 0; i < lineList.size(); i ++) {
						l.add(lineList.get(i));
					}
					
					result = calculateChartDataDefinition(sd.getPlanStart(), calculator);
					dealValue2DList(result, listX1);
					
					result = calculateChartDataDefinition(sd.getPlanEnd(), calculator);
					dealValue2DList(result, listY1);
					
					result = calculateChartDataDefinition(sd.getRealStart(), calculator);
					dealValue2DList(result, listX2);
					
					result = calculateChartDataDefinition(sd.getRealEnd(), calculator);
					dealValue2DList(result, listY2);
					
					result = calculateChartDataDefinition(sd.getProgress(), calculator);
					dealValue2DList(result, listZ);
					
					result = calculateChartDataDefinition(sd.getItem(), calculator);
					dealFArrayInList(itemIDList, result);
					
					GanttData ganttaData = (GanttData)StableFactory.createNewObject("GanttData");
					ganttaData.initsData(l.toArray(), BaseUtils.list2Array2D(listX1), BaseUtils.list2Array2D(listY1)
							, BaseUtils.list2Array2D(listX2), BaseUtils.list2Array2D(listY2)
							, BaseUtils.list2Array2D(listZ), itemIDList.toArray());
					data = ganttaData;
				} else if (filter instanceof BaseMeterReportDefinition) {
					BaseMeterReportDefinition md = (BaseMeterReportDefinition)filter;

					ArrayList name = new ArrayList();
					ArrayList value = new ArrayList();

					FArray result = calculateChartDataDefinition(md.getName(), calculator);
					dealFArrayInList(name, result);
					
					result = calculateChartDataDefinition(md.getValue(), calculator);
					dealFArrayInList(value, result);
					
					MeterData meterData = (MeterData)StableFactory.createNewObject("MeterData");
					meterData.initsData(name.toArray(), value.toArray());
					data = meterData;
				} else if (filter instanceof BaseMapMoreReportDefinition) {
					BaseMapMoreReportDefinition md = (BaseMapMoreReportDefinition)filter;

					MapData mapData = (MapData)StableFactory.createNewObject("MapData");
					// A multi-layer map is marked as layered, and only the definition of layer 0
					// is evaluated here.
					mapData.setHasLayerTo(true);
					
					dealDefinition4Map(md.getValueWithLayerIndex4Eng(0), mapData);
					data = mapData;
				} else if (filter instanceof BaseMapSingleReportDefinition) {
					BaseMapSingleReportDefinition md = (BaseMapSingleReportDefinition)filter;
					
					MapData mapData = (MapData)StableFactory.createNewObject("MapData");
					dealDefinition4Map(md, mapData);
					data = mapData;
				} else if (filter instanceof BaseGisMapReportDefinition) {
					BaseGisMapReportDefinition gid = (BaseGisMapReportDefinition)filter;
					
					GisMapData gisMapData = (GisMapData)StableFactory.createNewObject("GisMapData");
					
					HashMap addressName = new HashMap(), addressTittleValue = new HashMap();
					dealDefinition4Gis(addressName, addressTittleValue, gid);
					
					gisMapData.addGisMapData(addressName, addressTittleValue, gid.isAddress(), gid.isLngFirst());
					data = gisMapData;
				}
				if(filter != null) {
					// Every report definition gets its top-N style post-processing here. This
					// happens even when no branch above built data, so data may still be null at
					// this point.
					data = filter.createTopChartData(data, calculator);
				}
			}

			if(tmp != null) {
				calculator.setAttribute(ColumnRow.class, tmp);
			}
			
			// Charts whose definition produced nothing fall back to the chart's own empty data.
			if(data == null) {
				data = chart.createNullChartData();
			}
			
			BaseChartGlyph cg = chart.createGlyph(data);
			// Chart switching is offered only when the collection holds more than one chart.
			cg.setUseChangeChart(collection.getChartCount() > 1);
			cg.setUseDragRefresh(collection.isNeedRefreshButton());
			painter.addNamedGlyph(collection.getChartName(chartIndex), cg);
		}
		
		return painter;
	}
}
