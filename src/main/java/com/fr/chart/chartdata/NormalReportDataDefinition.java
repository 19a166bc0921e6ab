/*
 * Turns report cell formulas into a NormalData chart model: a list of series entries, each with a
 * name formula and a value formula, plus optional extra category-level formulas. createChartData
 * evaluates the category formula, the first two extra levels and every entry's formulas through
 * calculateChartDataDefinition. It then builds a series-by-category table per entry with
 * array2D4List, which first stretches the label lists with expendDataToMakeTable. Rows are merged
 * by series name, first entry winning. readXML and writeXML persist the series and extra levels,
 * comVersion652 reads the older series tags, and modDefinitionFormulaString forwards every held
 * formula to the given MOD_COLUMN_ROW.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.Utils;
import com.fr.base.chartdata.BaseNormalReportDefinition;
import com.fr.base.chartdata.BaseSeriesDefinition;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.NormalData;
import com.fr.chart.base.ChartUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ListSet;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class NormalReportDataDefinition extends ReportDataDefinition implements BaseNormalReportDefinition {

	private static final long serialVersionUID = 3751980558296506586L;
	public static final String XML_TAG="NormalReportDataDefinition";

	/**
	 * Series entries; createChartData casts them to BaseSeriesDefinition, while writeXML and
	 * modDefinitionFormulaString cast them to SeriesDefinition.
	 */
	private ArrayList seriesList = new ArrayList();
	/**
	 * Extra category-level formulas in level order; createChartData reads only indexes 0 and 1.
	 */
	private ArrayList moreCateLabels = new ArrayList();

	public NormalReportDataDefinition() {
		super();
	}

	public void add(Object value){
		seriesList.add(value);
	}

	public Object get(int index){
		return seriesList.get(index);
	}
	public int size(){
		return seriesList.size();
	}

	public void addAll(Collection c){
		seriesList.addAll(c);
	}

	public int getMoreCateSize(){
		return moreCateLabels.size();
	}

	public void addMoreCate(Object moreCate){
		moreCateLabels.add(moreCate);
	}

	/**
	 * Out-of-range indexes give null rather than an exception, so callers can ask for levels that
	 * were never added.
	 */
	public Object getMoreCateWithIndex(int index){
		return index < moreCateLabels.size() ? moreCateLabels.get(index) : null;
	}

	public void clearMoreCate(){
		moreCateLabels.clear();
	}
	public ChartData createChartData(Calculator cal) {

		ArrayList value2DList = new ArrayList();
		ArrayList seriesNameResultList = new ArrayList();
		ArrayList categoryNameResultList = new ArrayList();

		ArrayList categoryNameList = new ArrayList();
		ArrayList secondMoreCateList = new ArrayList();
		ArrayList thirdMoreCateList = new ArrayList();

		// The category result fills two lists: categoryNameList is the input that
		// expendDataToMakeTable may rewrite in place, and categoryNameResultList is cleared and
		// refilled by every array2D4List call.
		FArray res = calculateChartDataDefinition(getCategoryName(), cal);
		dealFArrayInList(categoryNameResultList, res);
		dealFArrayInList(categoryNameList, res);

		res = calculateChartDataDefinition(getMoreCateWithIndex(0), cal);
		dealFArrayInList(secondMoreCateList, res);

		res = calculateChartDataDefinition(getMoreCateWithIndex(1), cal);
		dealFArrayInList(thirdMoreCateList, res);
		// Duplicate second- and third-level labels are collapsed, because their counts multiply
		// the column count in array2D4List.
		if (!secondMoreCateList.isEmpty()){
			ListSet sets4NoRepeat = new ListSet();
			for (Iterator iterator = secondMoreCateList.iterator(); iterator.hasNext(); ) {
				sets4NoRepeat.add(iterator.next());
			}
			secondMoreCateList = new ArrayList(sets4NoRepeat);
		}
		if (!thirdMoreCateList.isEmpty()){
			ListSet sets4NoRepeat = new ListSet();
			for (Iterator iterator = thirdMoreCateList.iterator(); iterator.hasNext(); ) {
				sets4NoRepeat.add(iterator.next());
			}
			thirdMoreCateList = new ArrayList(sets4NoRepeat);
		}

		int size = this.size();
		for (int i = 0; i < size; i++) {
			BaseSeriesDefinition seriesEntry = (BaseSeriesDefinition)this.get(i);

			res = calculateChartDataDefinition(seriesEntry.getSeriesName(), cal);
			ArrayList seriesNameList = new ArrayList();
			dealFArrayInList(seriesNameList, res);
			res = calculateChartDataDefinition(seriesEntry.getValue(), cal);
			ArrayList valueList = new ArrayList();
			dealFArrayInList(valueList, res);

			// value2D has one row per distinct series name of this entry and one column per entry
			// of categoryNameResultList; seriesNameList may come back stretched to the value
			// count.
			Object[][] value2D = array2D4List(categoryNameList, seriesNameList, valueList, categoryNameResultList, secondMoreCateList, thirdMoreCateList, cal);
			int row = value2D.length;
			int col = row == 0 ? 0 : value2D[0].length;
			for (int j = 0; j < seriesNameList.size(); j++) {
				// A name already taken from an earlier entry is skipped, so the first entry that
				// produces a name supplies its row.
				int seriesIndex = seriesNameResultList.indexOf(seriesNameList.get(j));
				if (seriesIndex == -1) {
					ArrayList currentList = new ArrayList();
					seriesNameResultList.add(seriesNameList.get(j));
					value2DList.add(currentList);
					// The row of this definition's table is the count of distinct names seen
					// before this name's first place in the definition.
					ListSet seenNames = new ListSet();
					for (int m = 0; m < j; m++) {
						seenNames.add(Utils.objectToString(seriesNameList.get(m)));
					}
					// Example: names [A, A, B] at j=2 give seen {A}, so B takes row 1; when the
					// count reaches the table's row count, row 0 is used instead.
					int newIndex = seenNames.size() < row ? seenNames.size() : 0;
					for (int k = 0; k < col; k++) {
						currentList.add(Utils.objectToString(value2D[newIndex][k]));
					}
				}
			}
		}

		Object[][] seriesValue = BaseUtils.list2Array2D(value2DList);
		Object[] seriesName = seriesNameResultList.toArray(new Object[seriesValue.length]);
		Object[] categoryName;
		if (seriesValue.length > 0){
			// Trailing categories are dropped so the label count equals the first row's width, for
			// example 5 labels over 3 columns keeps the first 3.
			while (categoryNameResultList.size() > seriesValue[0].length){
				categoryNameResultList.remove(categoryNameResultList.size() -1);
			}
			categoryName = categoryNameResultList.toArray(new Object[seriesValue[0].length]);
		} else {
			categoryNameResultList.clear();
			categoryName = new Object[0];
		}

		// NormalData is created by name through StableFactory; if that yields null, null is
		// returned.
		NormalData normalData = (NormalData) StableFactory.createNewObject("NormalData");
		if(normalData != null){
			normalData.initsData(categoryName, seriesName, seriesValue);
			// A third level is set only when a second level exists.
			if (!secondMoreCateList.isEmpty()){
				normalData.setSecondCates(secondMoreCateList.toArray(new Object[secondMoreCateList.size()]));
				if (!thirdMoreCateList.isEmpty()){
					normalData.setThirdCates(thirdMoreCateList.toArray(new Object[thirdMoreCateList.size()]));
				}
			}
		}

		// An empty result is replaced by a single empty-string cell, so the chart still gets a 1x1
		// table.
		if (normalData != null && (seriesValue.length == 0 || normalData.getCategoryLabelCount() == 0)){
			normalData.initsData(new Object[]{""}, new Object[]{""}, new Object[][]{{""}});
		}

		return normalData;
	}

	/**
	 * Clears categoryNameResultList and refills it with this entry's column labels, then places
	 * each value by its series row and category column; for one series and category pair, a later
	 * value overwrites an earlier one.
	 */
	private Object[][] array2D4List(ArrayList cate, ArrayList series, ArrayList value, ArrayList categoryNameResultList, ArrayList secondLabels, ArrayList thirdLabels, Calculator cal){
		categoryNameResultList.clear();
		List categoryList = new ArrayList();
		ListSet cateSet = new ListSet();
		List seriesList = new ArrayList();
		ListSet seriesSet = new ListSet();
		// The value count is read before the labels are stretched; value itself is not changed by
		// expendDataToMakeTable.
		int lineCount = value.size();
		expendDataToMakeTable(cate, series, value, cal);
		for (int i = 0; i < lineCount; i++){
			Object cateOb = cate.get(i);
			String cateStr = Utils.objectToString(cateOb);
			categoryList.add(cateStr);
			cateSet.add(cateStr);

			// When series is shorter than the line count, the first series name is used for the
			// remaining lines.
			Object seriesOb = series.get(0);
			String seriesStr = Utils.objectToString(seriesOb);
			if (i < series.size()){
				seriesOb = series.get(i);
				seriesStr = Utils.objectToString(seriesOb);
			}
			seriesList.add(seriesStr);
			seriesSet.add(seriesStr);
		}

		List seriesNameList = new ArrayList(seriesSet);
		if (secondLabels.isEmpty()){
			categoryNameResultList.addAll(cateSet);
		} else {
			// With extra levels, the columns are the distinct first-level labels cycled
			// secondCount times thirdCount times, with thirdCount 1 when there is no third level;
			// for example {X, Y} with 2 second labels gives X, Y, X, Y.
			int firstCount = cateSet.size();
			int secondCount = secondLabels.size();
			int thirdCount = (thirdLabels.isEmpty() ? 1 : thirdLabels.size());
			firstCount = firstCount * secondCount * thirdCount;
			for (int firstIndex = 0; firstIndex < firstCount; firstIndex++) {
				categoryNameResultList.add(cateSet.get(firstIndex % cateSet.size()));
			}
		}
		Object[][] result = new Object[seriesNameList.size()][categoryNameResultList.size()];
		if (secondLabels.isEmpty()){
			for (int i = 0; i < lineCount; i++) {
				int row = seriesNameList.indexOf(seriesList.get(i));
				int col = categoryNameResultList.indexOf(categoryList.get(i));
				if (row >= 0 && col >= 0) {
					result[row][col] = Utils.objectToString(value.get(i));
				}
			}
		} else {
			for (int i = 0; i < lineCount; i++) {
				int row = seriesNameList.indexOf(seriesList.get(i));
				int col = i % categoryNameResultList.size();
				if (row >= 0 && col >= 0) {
					result[row][col] = Utils.objectToString(value.get(i));
				}
			}
		}
		return result;
	}

	/**
	 * Rewrites cate and series in place so that each value line has a category and a series label.
	 */
	private void expendDataToMakeTable(ArrayList cate, ArrayList series, ArrayList value, Calculator cal){
		// More categories than values means the categories repeat, so they are reduced to distinct
		// values.
		if (cate.size() > value.size()){
			ListSet sets4NoRepeat = new ListSet();
			for (Iterator iterator = cate.iterator(); iterator.hasNext(); ) {
				sets4NoRepeat.add(iterator.next());
			}
			cate.clear();
			cate.addAll(sets4NoRepeat);
		}
		if (cate.size() < value.size() && series.size() < value.size()){
			ArrayList cateOrigin = (ArrayList)cate.clone();
			ArrayList seriesOrigin = (ArrayList)series.clone();
			cate.clear();
			series.clear();
			// The direction comes from evaluating the category name with "Dir" appended; a null
			// first element keeps direction 0.
			FArray fArray = calculateChartDataDefinition(this.getCategoryName() + "Dir", cal);
			int cateDirection = 0;
			if (fArray.elementAt(0) != null){
				cateDirection = Integer.parseInt(Utils.objectToString(fArray.elementAt(0)));
			}
			// Direction 0 gives series in blocks and categories cycling: series [S1, S2],
			// categories [a, b, c], 6 values give S1,S1,S1,S2,S2,S2 against a,b,c,a,b,c.
			if (cateDirection == 0) {
				int singleSize = value.size() / seriesOrigin.size();
				int count = seriesOrigin.size();
				for (int i = 0; i < count; i ++){
					String seriesName = Utils.objectToString(seriesOrigin.get(i));
					for (int j = 0; j < singleSize; j++){
						series.add(seriesName);
					}
				}
				singleSize = value.size() / cateOrigin.size();
				for (int i = 0; i < singleSize; i++){
					int count1 = cateOrigin.size();
					for (int j = 0; j < count1; j++) {
						cate.add(cateOrigin.get(j));
					}
				}
			} else {
				int singleSize = value.size() / cateOrigin.size();
				int count = cateOrigin.size();
				for (int i = 0; i < count; i ++){
					String cateName = Utils.objectToString(cateOrigin.get(i));
					for (int j = 0; j < singleSize; j++){
						cate.add(cateName);
					}
				}
				singleSize = value.size() / seriesOrigin.size();
				for (int i = 0; i < singleSize; i++){
					int count1 = seriesOrigin.size();
					for (int j = 0; j < count1; j++) {
						series.add(seriesOrigin.get(j));
					}
				}
			}
		} else if (cate.size() == value.size() && series.size() == 1){
			String seriesName = Utils.objectToString(series.get(0));
			series.clear();
			int count = cate.size();
			for (int i = 0; i < count; i ++){
				series.add(seriesName);
			}
		} else if (series.size() == value.size() && cate.size() == 1) {
			String cateName = Utils.objectToString(cate.get(0));
			cate.clear();
			int count = series.size();
			for (int i = 0; i < count; i ++){
				cate.add(cateName);
			}
		}

	}
	
    /**
     * After the superclass reads its own tags, "Series" children become series definitions and
     * "ReportMoreCate" children become extra levels; any other tag goes to comVersion652.
     */
    public void readXML(XMLableReader reader){
    	super.readXML(reader);
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if (name.equals("Series")) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							if ("SeriesDefinition".equals(reader.getTagName())) {
								NormalReportDataDefinition.this.add(reader.readXMLObject(new SeriesDefinition()));
							}
						}
					}
				});
			} else if (ComparatorUtils.equals("ReportMoreCate", name)){
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							if (ComparatorUtils.equals("O", reader.getTagName())) {
								NormalReportDataDefinition.this.addMoreCate(GeneralXMLTools.readObject(reader));
							}
						}
					}
				});
			} else {
				comVersion652(reader, name);
			}
        }
    }

	/**
	 * Older layouts hold either one SeriesDefinition tag with name and value attributes, turned
	 * into formulas by ChartUtils.string2FormulaStr, or a SeriesList of SeriesEntry children.
	 */
	private void comVersion652(XMLableReader reader, String name){
		if (ComparatorUtils.equals(name, "SeriesDefinition")){
			SeriesDefinition seriesDefinition = new SeriesDefinition();
			String tmpVal;
			if ((tmpVal = reader.getAttrAsString("name", null)) != null){
				seriesDefinition.setSeriesName(ChartUtils.string2FormulaStr(tmpVal));
			}
			if ((tmpVal = reader.getAttrAsString("value", null)) != null){
				seriesDefinition.setValue(ChartUtils.string2FormulaStr(tmpVal));
			}
			this.seriesList.add(seriesDefinition);
		} else if (ComparatorUtils.equals(name, "SeriesList")){
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {
						if ("SeriesEntry".equals(reader.getTagName())) {
							NormalReportDataDefinition.this.add(reader.readXMLObject(new SeriesEntry()));
						}
					}
				}
			});
		}
	}

    /**
     * Series and extra levels are written inside the XML_TAG element ahead of the superclass
     * content; empty lists write no element.
     */
    public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if(!seriesList.isEmpty()){
			writer.startTAG("Series");
			for (int i = 0; i < size(); i++) {
				((SeriesDefinition)get(i)).writeXML(writer);
			}
			writer.end();
		}
		if (!moreCateLabels.isEmpty()) {
			writer.startTAG("ReportMoreCate");
			int size = moreCateLabels.size();
			for (int i = 0; i < size ; i++) {
				GeneralXMLTools.writeObject(writer, moreCateLabels.get(i));
			}
			writer.end();
		}
        super.writeXML(writer);
        writer.end();
    }


	/**
	 * The superclass formulas go first, then every series name and value and every extra level, so
	 * every formula this definition holds gets the same adjustment.
	 */
	public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
		super.modDefinitionFormulaString(mod);
		if (!seriesList.isEmpty()){
			int size = seriesList.size();
			for (int i = 0; i < size; i++) {
				SeriesDefinition definition = (SeriesDefinition)seriesList.get(i);
				mod.mod_object(definition.getSeriesName());
				mod.mod_object(definition.getValue());
			}
		}
		if (!moreCateLabels.isEmpty()){
			int size = moreCateLabels.size();
			for (int i = 0; i < size; i++) {
				mod.mod_object(moreCateLabels.get(i));
			}
		}
	}

    /**
     * Both lists must be equal element by element, and the superclass state must match as well.
     */
    public boolean equals(Object ob) {
        return (ob instanceof NormalReportDataDefinition
                && ComparatorUtils.equals(((NormalReportDataDefinition) ob).seriesList, seriesList)
				&& ComparatorUtils.equals(((NormalReportDataDefinition) ob).moreCateLabels, moreCateLabels)
                && super.equals(ob));
    }

   	/**
   	 * Both lists are copied (ArrayList.clone is shallow), so adding to or clearing the clone
   	 * leaves the original alone while the elements stay shared.
   	 */
   	public Object clone() throws CloneNotSupportedException {
   		NormalReportDataDefinition newReportDataDefinition = (NormalReportDataDefinition)super.clone();
		newReportDataDefinition.seriesList = (ArrayList)this.seriesList.clone();
		newReportDataDefinition.moreCateLabels = (ArrayList)this.moreCateLabels.clone();
   		return newReportDataDefinition;
   	}


}
