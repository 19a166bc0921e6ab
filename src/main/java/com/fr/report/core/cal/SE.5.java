package com.fr.report.core.cal;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.base.chartdata.BaseGisMapReportDefinition;
import com.fr.base.chartdata.BaseMapAreaValue;
import com.fr.base.chartdata.BaseMapSingleReportDefinition;
import com.fr.base.chartdata.BaseMapTitleValue;
import com.fr.base.chartdata.BaseSeriesDefinition;
import com.fr.base.chartdata.MapData;
import com.fr.cache.list.IntList;
import com.fr.general.FArray;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ListSet;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SE extends SheetExecuter {

	/**
	 * Holds the row indexes collected for one category name from its extended cells.
	 */
	private class IntegerWrapper {
		int[] values;

		public IntegerWrapper(int[] values) {
			super();
			this.values = values;
		}

	}

	private ArrayList getAreaNameWithDefinition(BaseMapSingleReportDefinition indexDefinition){
		ArrayList areaNames = new ArrayList<>();
		if (indexDefinition != null) {
			FArray res = calculateChartDataDefinition(indexDefinition.getCategoryName(), calculator);
			dealFArrayInList(areaNames, res);
		}
		return areaNames;
	}



	/**
	 * Series data is read from flat X/Y lists laid out series after series in itemList order: each
	 * series takes as many entries as it has rows in the map, starting where the previous series
	 * stopped. Missing entries are padded with "".
	 */
	private void dealWithMap4Scatter(ArrayList itemList, HashMap<String, IntegerWrapper> map, ArrayList tmpXList, ArrayList tmpYList, ArrayList xValue2DList,
			ArrayList yValue2DList) {
		dealWidthDouble(itemList, map);
		int baseIndex = 0;
		for (int i = 0; i < itemList.size(); i++) {
			ArrayList xList = new ArrayList<>();
			ArrayList yList = new ArrayList<>();
			String seriesName = (String) itemList.get(i);
			int[] rows = map.get(seriesName).values;
			for (int detailIndex = 0; detailIndex < rows.length; detailIndex++) {
				int row = baseIndex + detailIndex;
				xList.add(row > tmpXList.size() -1 ? "" : tmpXList.get(row));
				yList.add(row > tmpYList.size() -1 ? "" : tmpYList.get(row));
			}
			xValue2DList.add(xList);
			yValue2DList.add(yList);
			// For example, series with 2 and 3 rows read flat entries 0-1 and then 2-4.
			baseIndex += rows.length;
		}
	}

	/**
	 * Sizes differ when one name came from several extended cells and was merged in the map. The
	 * list is then rebuilt from the map keys, in HashMap iteration order rather than sheet order.
	 */
	private void dealWidthDouble(ArrayList itemList, HashMap<String, IntegerWrapper> map) {
		if (itemList.size() != map.size()) {
			itemList.clear();
			Set<String> keySet = map.keySet();
			Iterator iterator = keySet.iterator();
			while (iterator.hasNext()) {
				itemList.add(iterator.next());
			}
		}
	}

	/**
	 * A key seen again gets its rows appended to the earlier ones, so a repeated category gathers
	 * all its rows under one entry.
	 */
	private void putIntoMap(HashMap<String, IntegerWrapper> map, String key, int[] rows) {
		if (map == null) {
			map = new HashMap<>();
		}

		if (!map.containsKey(key)) {
			map.put(key, new IntegerWrapper(rows));
		} else {
			IntegerWrapper oldWrapper = map.get(key);
			int[] newRows = ArrayUtils.addAll(oldWrapper.values, rows);
			map.remove(key);
			map.put(key, new IntegerWrapper(newRows));
		}
	}

	private void dealWithMap4Bubble(ArrayList itemList, HashMap<String, IntegerWrapper> map, ArrayList tmpXList, ArrayList tmpYList, ArrayList tmpSizeList, ArrayList xValue2DList, ArrayList yValue2DList,ArrayList sizeValue2DList) {
		dealWidthDouble(itemList, map);
		int baseIndex = 0;
		for (int i = 0; i < itemList.size(); i++) {
			ArrayList xList = new ArrayList<>();
			ArrayList yList = new ArrayList<>();
			ArrayList sizeList = new ArrayList<>();
			String seriesName = (String) itemList.get(i);
			int[] rows = map.get(seriesName).values;
			for (int detailIndex = 0; detailIndex < rows.length; detailIndex++) {
				int row = baseIndex + detailIndex;
				xList.add(row > tmpXList.size() -1 ? "" : tmpXList.get(row));
				yList.add(row > tmpYList.size() -1 ? "" : tmpYList.get(row));
				sizeList.add(row > tmpSizeList.size() -1 ? "" : tmpSizeList.get(row));
			}
			xValue2DList.add(xList);
			yValue2DList.add(yList);
			sizeValue2DList.add(sizeList);
			baseIndex += rows.length;
		}
	}

	private ArrayList getAddressWithDefinition(BaseGisMapReportDefinition definition) {
		ArrayList areaNames = new ArrayList<>();
		if (definition != null) {
			FArray res = calculateChartDataDefinition(definition.getCategoryName(), calculator);
			dealFArrayInList(areaNames, res);
		}
		return areaNames;
	}

	private ArrayList getAddressNameWithDefinition(BaseGisMapReportDefinition definition) {
		ArrayList addressNames = new ArrayList<>();
		if (definition != null) {
			FArray res = calculateChartDataDefinition(definition.getAddressName(), calculator);
			dealFArrayInList(addressNames, res);
		}
		return addressNames;
	}

	private void dealDefinition4Gis(HashMap addressName, HashMap addressTittleValue, BaseGisMapReportDefinition definition) {
		ArrayList address = getAddressWithDefinition(definition);
		int titleValueSize = definition.getTitleValueSize();
		ArrayList valuesList = new ArrayList<>();
		ArrayList titlesList = new ArrayList<>();
		for (int i = 0; i < titleValueSize; i++) {
			BaseSeriesDefinition sd = definition.getTitleValueWithIndex(i);
			titlesList.add(sd.getSeriesName());
			ArrayList values = new ArrayList<>();
			FArray res = calculateChartDataDefinition(sd.getValue(), calculator);
			dealFArrayInList(values, res);
			valuesList.add(values);
		}
		// Titles and value lists are paired by index. Only as many as both have are used.
		int tittleSize = Math.min(titlesList.size(), valuesList.size());

		for (int i = 0; i < address.size(); i++) {
			// Every address gets an area value, even with no titles, and a repeated address
			// replaces the earlier one.
			BaseMapAreaValue mapAreaValue = (BaseMapAreaValue) StableFactory.createNewObject("BaseMapAreaValue");
			addressTittleValue.put(address.get(i).toString(), mapAreaValue);
			if (tittleSize > 0) {
				for (int tittleIndex = 0; tittleIndex < tittleSize; tittleIndex++) {
					Object title = titlesList.get(tittleIndex);
					ArrayList values = (ArrayList) valuesList.get(tittleIndex);
					// Values are matched to addresses by position. A shorter value list leaves
					// later addresses without that title.
					if (i < values.size()) {
						Object value = values.get(i);
						if (title != null && StringUtils.isNotEmpty(title.toString())) {
							Number number = Utils.objectToNumber(value, false);
							BaseMapTitleValue titleValue = (BaseMapTitleValue) StableFactory.createNewObject("BaseMapTitleValue");
							titleValue.setTitle(title.toString());
							titleValue.setValue(number.doubleValue());
							mapAreaValue.addTitleValue(titleValue);
						}
					}
				}
			}
		}
		ArrayList addressNames = getAddressNameWithDefinition(definition);
		// Display names are attached only when the counts match, because a positional pairing
		// would be wrong otherwise.
		if (address.size() == addressNames.size()) {
			for (int i = 0; i < address.size(); i++) {
				addressName.put(address.get(i).toString(), addressNames.get(i).toString());
			}
		}
	}
	
	private void dealDefinition4Map(BaseMapSingleReportDefinition indexDefinition, MapData mapData) {
		ArrayList areaNames = getAreaNameWithDefinition(indexDefinition);
		int titleValueSize = indexDefinition.getTitleValueSize();
		ArrayList valuesList = new ArrayList<>();
		ArrayList titlesList = new ArrayList<>();
		for(int i = 0; i < titleValueSize; i++){
			BaseSeriesDefinition sd = indexDefinition.getTitleValueWithIndex(i);
			titlesList.add(sd.getSeriesName());
			ArrayList values = new ArrayList<>();
			FArray res = calculateChartDataDefinition(sd.getValue(), calculator);
			dealFArrayInList(values, res);
			valuesList.add(values);
		}
		int areaSize = areaNames.size();
		for(int areaNameIndex = 0; areaNameIndex < areaSize; areaNameIndex++){
			Object areaName = areaNames.get(areaNameIndex);
			// Empty area names are skipped, but the index still advances, so values stay aligned
			// with their areas.
			if(areaName != null && StringUtils.isNotEmpty(areaName.toString())){
				BaseMapAreaValue mapAreaValue = (BaseMapAreaValue) StableFactory.createNewObject("BaseMapAreaValue");
				mapData.addMapData(areaName, mapAreaValue);
				int titleSize = Math.min(titlesList.size(), valuesList.size());
				for(int titleIndex = 0; titleIndex < titleSize; titleIndex++){
					Object title = titlesList.get(titleIndex);
					ArrayList values =(ArrayList)valuesList.get(titleIndex);
					if(areaNameIndex < values.size()){
						Object value = values.get(areaNameIndex);
						if(title != null && StringUtils.isNotEmpty(title.toString())){
							Number number = Utils.objectToNumber(value, false);
							BaseMapTitleValue titleValue = (BaseMapTitleValue) StableFactory.createNewObject("BaseMapTitleValue");
							titleValue.setTitle(title.toString());
							titleValue.setValue(number.doubleValue());
							mapAreaValue.addTitleValue(titleValue);
						}
					}
				}
			}
		}
	}

	/**
	 * A String without a leading "=" is a literal and becomes a one-element array. Otherwise the
	 * "=" is stripped and the rest is evaluated. Any type other than String or Formula yields an
	 * empty array.
	 */
	private FArray calculateChartDataDefinition(Object obj, Calculator calculator) {
		Formula formula;
		if(obj instanceof String){
			String tmp = (String)obj;
			if(!tmp.startsWith("=")){
				return new FArray<>(new Object[]{obj});
			}
			obj = tmp.substring(1);
			formula = new Formula(obj.toString());
		}else if(obj instanceof Formula){
			formula = (Formula)obj;
		}else {
			return new FArray<>();
		}
		Object res;
		try {
			res = calculator.eval(formula.getContent());
		} catch (UtilEvalError e) {
			// An evaluation error is logged and gives an empty result, so a broken formula charts
			// as no data instead of stopping the sheet.
			res = new FArray<>();
			FRContext.getLogger().error(e.getMessage(), e);
		}
		// A scalar result is wrapped so callers always get an FArray.
		return res instanceof FArray? (FArray) res : new FArray<>(new Object[]{res});
	}

	private void dealValue2DList(FArray res, ArrayList value2DList) {
		// All BoxCE[] means one list per grid row, with null kept for empty cells. Anything else
		// is flattened into a single list that drops Primitive elements.
		if (checkAllBoxCE(res)) {// 需要排序的情况下，所有value均是BoxCE[]
			Object[][] value2D = boxCE2Array2D(res);
			int value2D_len = value2D.length;
			for (int i = 0; i < value2D_len; i++) {
				Object[] value1D = value2D[i];
				ArrayList currentList = new ArrayList();
				if (value1D != null && value1D.length > 0) {
					int value1D_len = value1D.length;
					for (int j = 0; j < value1D_len; j++) {
						currentList.add(value1D[j]);
					}
				}
				value2DList.add(currentList);
			}
		} else {
			ArrayList currentList = new ArrayList();
			int len = res.length();
			for (int k = 0; k < len; k++) {
				if (res.elementAt(k) instanceof BoxCE[]) {
					BoxCE[] valueBox = (BoxCE[]) res.elementAt(k);
					int valueBox_len = valueBox.length;
					for (int l = 0; l < valueBox_len; l++) {
						currentList.add(dealChartValueFormula(valueBox[l].getValue()));
					}
				} else {
					if (!(res.elementAt(k) instanceof Primitive)) {
						currentList.add(dealChartValueFormula(res.elementAt(k)));
					}
				}
			}
			value2DList.add(currentList);
		}
	}

	private HashMap<String, IntegerWrapper> dealFArrayInList(ArrayList nameResultList, FArray res) {
		HashMap<String, IntegerWrapper> map = new HashMap<>();
		BoxCE[] category_box_array = collectAndSortAsBoxArray(res, false);
		if (checkAllBoxCE(res)) {// 需要排序的情况下，所有category均是BoxCE
			for (int i = 0, len = category_box_array.length; i < len; i++) {
					BoxCE cate_box = category_box_array[i];
					if (!(category_box_array[i].getValue() instanceof Primitive)) {
						int boxColumnSpan = cate_box.getColumnSpan();
						int boxRowSpan = cate_box.getRowSpan();
						if (boxColumnSpan <= 1 && boxRowSpan <= 1) {
							BE boxFrom = cate_box.getBeFrom();
							int boxFromColumnSpan = boxFrom.get_ce_from().getColumnSpan();
							int boxFromRowSpan = boxFrom.get_ce_from().getRowSpan();
							// When both the box and its source cell are single cells this is
							// 1-1+1-1+1 = 1, so the name is added once. A wider or taller source
							// cell gives 0 or less, and the name is not added.
							int cateNum = boxColumnSpan - boxFromColumnSpan + boxRowSpan - boxFromRowSpan + 1;
							for (int j = 0; j < cateNum; j++) {
								String key = Utils.objectToString(dealChartValueFormula(cate_box.getValue()));
								nameResultList.add(key);
								//如果是扩展单元格，就需要塞到map里去了。
								if(cate_box.isExtend()){
									putIntoMap(map, key, ((BoxCE_Extend)cate_box).getRows());
								}
							}
						} else {
							String key = Utils.objectToString(dealChartValueFormula(cate_box.getValue()));
							nameResultList.add(key);
							if(cate_box.isExtend()){
								putIntoMap(map, key, ((BoxCE_Extend)cate_box).getRows());
							}
						}
					} else {
						// A Primitive value still takes a slot as "", so later names keep their
						// positions.
						nameResultList.add("");
						if(cate_box.isExtend()){
							putIntoMap(map, "", ((BoxCE_Extend)cate_box).getRows());
						}
					}
			}
		} else {
			FArray array = res;
			for (int i = 0, len = array.length(); i < len; i++) {
				if (array.elementAt(i) instanceof BoxCE[]) {
					BoxCE[] cateBox = (BoxCE[]) array.elementAt(i);
					int cateBox_len = ArrayUtils.getLength(cateBox);
					for (int j = 0; j < cateBox_len; j++) {
						String key = Utils.objectToString(dealChartValueFormula(cateBox[j].getValue()));
						nameResultList.add(key);
						if(cateBox[j].isExtend()){
							putIntoMap(map, key, ((BoxCE_Extend)cateBox[j]).getRows());
						}
					}
				} else {
					// Non-box elements are stringified as they are, without formula handling.
					nameResultList.add(Utils.objectToString(array.elementAt(i)));
				}
			}
		}
		return map;
	}

	/**
	 * False for an empty array and for arrays whose boxes add up to zero length, so those take the
	 * unsorted path.
	 */
	private boolean checkAllBoxCE(FArray array) {
		int sum = 0;
		for (int i = 0, len = array.length(); i < len; i++) {
			if (!(array.elementAt(i) instanceof BoxCE[])) {
				return false;
			} else {
				sum += ((BoxCE[]) array.elementAt(i)).length;
			}
		}
		if (sum == 0) {// category或series中 box长度之和为0 ，则不需要进行排序操作
			return false;
		}
		return true;
	}

	/**
	 * Distinct rows and columns are sorted and then replaced by their rank. For example, rows
	 * {7,3} and columns {9,2,5} give a 2x3 grid, and a box at row 7, column 5 lands in [1][1].
	 * Primitive cells stay null.
	 */
	private Object[][] boxCE2Array2D(FArray array) {
		List list = new ArrayList();
		IntList rowList = new IntList();
		IntList colList = new IntList();
		for (int i = 0, array_len = array.length(); i < array_len; i++) {
			BoxCE[] seriesValueBox = (BoxCE[]) array.elementAt(i);
			list.add(seriesValueBox);
			for (int len = seriesValueBox.length, boxIndex = 0; boxIndex < len; boxIndex++) {
				BoxCE tmp = seriesValueBox[boxIndex];
				if (!rowList.contain(tmp.getRow())) {
					rowList.add(tmp.getRow());
				}
				if (!colList.contain(tmp.getColumn())) {
					colList.add(tmp.getColumn());
				}
			}
		}
		Object[][] result = new Object[rowList.size()][colList.size()];
		rowList.sort();
		colList.sort();
		BoxCE[] value;
		for (Iterator it = list.iterator(); it.hasNext();) {
			value = (BoxCE[]) it.next();
			for (int j = 0; j < value.length; j++) {
					if (!(value[j].getValue() instanceof Primitive)) {
						// series in row
						int valueRow = value[j].getRow();
						int valueCol = value[j].getColumn();
						int resultRow = rowList.indexOf(valueRow);
						int resultCol = colList.indexOf(valueCol);
						result[resultRow][resultCol] = dealChartValueFormula(value[j].getValue());
					}
			}
		}
		return result;
	}

	private Object[][] boxCE2Array2D4List(BoxCE[] cate, BoxCE[] series, BoxCE[] value, List categoryNameResultList, List secondLabels, List thirdLabels) {
		categoryNameResultList.clear();
		List categoryList = new ArrayList();
		ListSet cateSet = new ListSet();
		List seriesList = new ArrayList();
		ListSet seriesSet = new ListSet();
		// cateIndex and seriesIndex are not reset for each value. The search resumes at the last
		// match, so values must be ordered the same way as categories and series.
		for (int i = 0, cateIndex = 0, seriesIndex = 0, len = value.length; i < len; i++) {
			int cate_len = cate.length;
			for (; cateIndex < cate_len; cateIndex++) {
				// A category matches when its column range covers the value's columns, or its row
				// range covers the value's rows.
				if ((cate[cateIndex].getColumn() <= value[i].getColumn() && cate[cateIndex].getColumn()
						+ cate[cateIndex].getColumnSpan() >= value[i].getColumn() + value[i].getColumnSpan())
						|| (cate[cateIndex].getRow() <= value[i].getRow() && cate[cateIndex].getRow()
								+ cate[cateIndex].getRowSpan() >= value[i].getRow() + value[i].getRowSpan())) {
					break;
				}
			}
			int series_len = series.length;
			for (; seriesIndex < series_len; seriesIndex++) {
				if ((series[seriesIndex].getColumn() <= value[i].getColumn() && series[seriesIndex].getColumn()
						+ series[seriesIndex].getColumnSpan() >= value[i].getColumn() + value[i].getColumnSpan())
						|| (series[seriesIndex].getRow() <= value[i].getRow() && series[seriesIndex].getRow()
								+ series[seriesIndex].getRowSpan() >= value[i].getRow() + value[i].getRowSpan())) {
					break;
				}
			}
			// Only values that have both a category and a series add names.
			if (seriesIndex < series_len && cateIndex < cate_len) {
				String cateStr = Utils.objectToString(dealChartValueFormula(cate[cateIndex].getValue()));
				categoryList.add(cateStr);
				cateSet.add(cateStr);
				String seriesStr = Utils.objectToString(dealChartValueFormula(series[seriesIndex].getValue()));
				seriesList.add(seriesStr);
				seriesSet.add(seriesStr);
			}
		}
		List seriesNameList = new ArrayList(seriesSet);
		List categoryNameList = new ArrayList();
		if(secondLabels.isEmpty()){
			categoryNameResultList.addAll(categoryList);
			categoryNameList.addAll(cateSet);
		}else{
			// With second (and maybe third) level labels, the distinct first-level names are
			// repeated cyclically. For example, {A,B} with 2 second labels and no third gives
			// A,B,A,B.
			int firstCount = cateSet.size();
			int secondCount = secondLabels.size();
			int thirdCount = thirdLabels.isEmpty()? 1:  thirdLabels.size();
			firstCount *= secondCount * thirdCount;
			for(int firstIndex = 0; firstIndex < firstCount; firstIndex++){
				categoryNameList.add(cateSet.get(firstIndex % cateSet.size()));
				categoryNameResultList.add(cateSet.get(firstIndex % cateSet.size()));
			}
		}
		Object[][] result = new Object[seriesNameList.size()][categoryNameList.size()];
		// 去掉category,series的重复值，以及result中对应null值的处理
		if(secondLabels.isEmpty()){
			for (int i = 0, len = value.length; i < len && i < seriesList.size() && i < categoryList.size(); i++) {
						int row = seriesNameList.indexOf(seriesList.get(i));
						int col = categoryNameList.indexOf(categoryList.get(i));
						if (row >= 0 && col >= 0 && !(value[i].getValue() instanceof Primitive)) {
							result[row][col] = dealChartValueFormula(value[i].getValue());
						}
			}
		}else{
			for (int i = 0, len = value.length; i < len && i < seriesList.size() && i < categoryList.size(); i++) {
						int row = seriesNameList.indexOf(seriesList.get(i));
						// The column is position-based here, since names repeat and indexOf would
						// always find the first copy.
						int col = i % categoryNameList.size();
						if (row >= 0 && col >= 0 && !(value[i].getValue() instanceof Primitive)) {
							result[row][col] = dealChartValueFormula(value[i].getValue());
						}
			}
		}
	
		// The caller's list ends up holding the column names of the result, not the per-value
		// names added above.
		categoryNameResultList.clear();
		categoryNameResultList.addAll(categoryNameList);
		return result;
	
	}
}
