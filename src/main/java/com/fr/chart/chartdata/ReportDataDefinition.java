/*
 * Holds the category value of a chart data definition, reads and writes it as XML, and turns
 * definitions into chart data by evaluating them with a Calculator. Subclasses build the data in
 * createChartData. calculateChartDataWithFormCalculator runs that on a clone and then applies
 * createTopChartData to the result. calculateChartDataDefinition turns a literal, an "="-prefixed
 * string or a Formula into an FArray. dealDefinition4Map uses it to fill map data, pairing each
 * area name with the value at the same index in every titled series.
 */
package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.base.chartdata.BaseMapAreaValue;
import com.fr.base.chartdata.BaseMapSingleReportDefinition;
import com.fr.base.chartdata.BaseMapTitleValue;
import com.fr.base.chartdata.BaseReportDefinition;
import com.fr.base.chartdata.BaseSeriesDefinition;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.MapData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.chart.base.ChartUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

/**
* 定义制图的数据来源ReportDataDefinition是名称,列数,颜色等属性的定义,真实数据对象为ChartData
* 在ReportDataDefinition的基础上计算后的数据对象(ChartData)是实际被画在图形上值的集合
*/
public abstract class ReportDataDefinition extends TopDefinition implements BaseReportDefinition {

	private static final long serialVersionUID = -7944306985328284088L;
	public static final String XML_TAG = "ReportDataDefinition";
	/**
	 * Either a plain value, a string starting with "=" that calculateChartDataDefinition evaluates
	 * as formula text, or a Formula; null means no Category tag is written.
	 */
	private Object categoryName = null;//分类名

    /**
     * 设置类别名称
     * @param categoryNameString 类别名称
     */
    public void setCategoryName(Object categoryNameString) {
        this.categoryName = categoryNameString;
    }

    /**
     * 获取类别名称
     * 例如：“="fr1"”就是类别名
     * @return 返回类别名称
     */
    public Object getCategoryName() {
        return this.categoryName;
    }

    public String[] dependence(CalculatorProvider calculatorProvider) {
		//公式引用的单元格
		return new String[0];
	}

	public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
		mod.mod_object(this.categoryName);
	}
	
	/**
	 * 读取xml
	 * @param reader xml读取接口
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// The parent reads its part first; here only a Category child (whose nested O element
		// becomes the category) or a CategoryDefinition child is handled.
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if (ComparatorUtils.equals(name, "Category")) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && ComparatorUtils.equals("O", reader.getTagName())) {
							categoryName = GeneralXMLTools.readObject(reader);
						}
					}
				});
			} else if (ComparatorUtils.equals(name, "CategoryDefinition") || ComparatorUtils.equals(name, "CategoryDefintion")){//CategoryDefintion 为拼写错误
				// The value attribute is converted by ChartUtils.string2FormulaStr; when the
				// attribute is missing the current category is kept.
				String tmpVal = reader.getAttrAsString("value", null);
				if(tmpVal != null){
					this.setCategoryName(ChartUtils.string2FormulaStr(tmpVal));
				}
			}
		}
	}
	
	/**
	 * 根据model计算出ChartData
	 * @param cal Calculator
	 * @return 返回ChartData
	 */
    public abstract ChartData createChartData(Calculator cal);

	//识别=""这种形式
	protected FArray calculateChartDataDefinition(Object ob, Calculator cal) {
		FArray nameResult = null;
		Formula formula = null;
		// Worked cases: "fr1" returns ["fr1"] without evaluation; "=A1" strips the "=" and
		// evaluates "A1"; a result that is not an FArray, such as 5, is wrapped as [5].
		if (ob instanceof String) {
			String tmp = (String)ob;
			if (!tmp.startsWith("=")) {
				return new FArray<Object>(new Object[]{ob});
			}
			ob = tmp.substring(1);
			formula = new Formula(ob.toString());
		} else if(ob instanceof Formula){
			formula = (Formula)ob;
		}else{
			// Null or any value that is neither a String nor a Formula yields an empty array, so
			// callers add nothing for it.
			return new FArray<Object>();
		}
		Object res;
		try {
			res = cal.eval(formula.getContent());
		} catch (UtilEvalError e) {
			// An evaluation error is logged and treated as an empty result instead of propagating.
			res = new FArray();
			FRContext.getLogger().error(e.getMessage(), e);
		}
		if (res instanceof FArray) {
			nameResult = (FArray) res;
		} else {
			nameResult = new FArray<Object>(new Object[]{res});
		}
		return nameResult;
	}

	/**
	 * Appends every element in order, converted by Utils.objectToString, to the given list, which
	 * is extended rather than replaced.
	 */
	protected void dealFArrayInList(ArrayList nameResultList, FArray res) {
		int len = res.length();
		for(int i = 0; i < len; i++){
			Object obj = res.elementAt(i);
			nameResultList.add(Utils.objectToString(obj));
		}
	}

	/**
	 * 将res中的值转成字符串列表后加入value2DList
	 */
	protected void dealValue2DList(FArray res, ArrayList value2DList) {
		ArrayList currentList = new ArrayList();
		dealFArrayInList(currentList, res);

		value2DList.add(currentList);
	}


    protected void dealDefinition4Map(BaseMapSingleReportDefinition indexDefinition, MapData mapData, Calculator cal) {

		ArrayList areaNames = getAreaNameWithDefinition(indexDefinition, cal);

		int titleValueSize = indexDefinition.getTitleValueSize();
		ArrayList valuesList = new ArrayList();
		ArrayList titlesList = new ArrayList();
		// Every series is evaluated once up front; valuesList.get(i) holds series i, indexed by
		// the same position as the area names.
		for (int i = 0; i < titleValueSize; i++) {
		    BaseSeriesDefinition sd = indexDefinition.getTitleValueWithIndex(i);
			titlesList.add(sd.getSeriesName());

			ArrayList values = new ArrayList();
			FArray res = calculateChartDataDefinition(sd.getValue(), cal);
			dealFArrayInList(values, res);
			valuesList.add(values);
		}

		int areaSize = areaNames.size();
		for (int areaNameIndex = 0; areaNameIndex < areaSize; areaNameIndex++) {
			Object areaName = areaNames.get(areaNameIndex);
			// A null or empty area name is skipped, but the index still advances, so later areas
			// stay matched to their own values.
			if(areaName == null || StringUtils.isEmpty(areaName.toString())){
				continue;
			}

			BaseMapAreaValue mapAreaValue = (BaseMapAreaValue) StableFactory.createNewObject("BaseMapAreaValue");
			// The area is registered before its titles are checked, so an area with no usable
			// values still appears with no title values.
			mapData.addMapData(areaName, mapAreaValue);

			int titleSize = Math.min(titlesList.size(), valuesList.size());
			for (int titleIndex = 0; titleIndex < titleSize; titleIndex++) {
				Object title = titlesList.get(titleIndex);
				ArrayList values = (ArrayList) valuesList.get(titleIndex);

				// A series shorter than the area list feeds only the first areas: with areas [A,
				// B, C] and values [1, 2], C gets nothing from that series.
				if(areaNameIndex >= values.size()){
					continue ;
				}
				Object value = values.get(areaNameIndex);

				if(title == null || StringUtils.isEmpty(title.toString())){
					continue ;
				}
				Number number = Utils.objectToNumber(value, false);

				BaseMapTitleValue titleValue = (BaseMapTitleValue) StableFactory.createNewObject("BaseMapTitleValue");
				titleValue.setTitle(title.toString());
				titleValue.setValue(number.doubleValue());
				mapAreaValue.addTitleValue(titleValue);
			}
		}
	}

	private ArrayList getAreaNameWithDefinition(BaseMapSingleReportDefinition indexDefinition, Calculator cal) {
		ArrayList areaNames = new ArrayList();
		if (indexDefinition != null) {
		    FArray res = calculateChartDataDefinition(indexDefinition.getCategoryName(), cal);
			dealFArrayInList(areaNames, res);
		}
		return areaNames;
	}
	/**
     * 通过计算器计算ChartData
     * @param cal 计算器
     * @return 返回ChartData
     */
    public ChartData calculateChartDataWithFormCalculator(Calculator cal) {
        ChartData chartData4Glyph = null;
        try {
            // Working on a clone keeps changes made by createChartData or createTopChartData off
            // this definition.
            ReportDataDefinition reportDataDefinition = (ReportDataDefinition)this.clone();
            if (reportDataDefinition != null) {
                chartData4Glyph = reportDataDefinition.createChartData(cal);
            }
            // 生成topN图表数据
            if (chartData4Glyph != null) {
                chartData4Glyph = reportDataDefinition.createTopChartData(chartData4Glyph, cal);
            }
        } catch (Exception e) {
            // Any exception is logged and what was built so far is returned: null if
            // createChartData failed, the pre-top-N data if only the top-N step failed.
            FRContext.getLogger().errorWithServerLevel(e.getMessage(), e);
        }
        return chartData4Glyph;
    }

	
	/**
	 * 写出xml
	 * @param writer xml写出接口
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Category is written before the parent's content, matching the Category branch of
		// readXML.
		if (this.getCategoryName() != null) { 
			writer.startTAG("Category");
			GeneralXMLTools.writeObject(writer, this.getCategoryName());
			writer.end();
		}
		
		super.writeXML(writer);
	}
	
	/**
	 * 深度复制
	 * @return 返回复制后对象
	 * @throws CloneNotSupportedException 克隆不支持异常
	 */
    public Object clone() throws CloneNotSupportedException  {
		ReportDataDefinition newReportDataDefinition = (ReportDataDefinition)super.clone();
		// FCloneable categories are deep-copied; any other value, such as a String, is shared by
		// reference with the copy.
		if (this.categoryName instanceof FCloneable) {
			newReportDataDefinition.categoryName = ((FCloneable)this.categoryName).clone();
		} else {
			newReportDataDefinition.setCategoryName(this.getCategoryName());
		}
		
		return newReportDataDefinition;
	}
	
	/**
	 * 判断两个对象是否相等
	 * @param ob 对象
	 * @return 两个对象相等则返回true, 否则返回false
	 */
    public boolean equals(Object ob) {
		// Equal only when the other object is a ReportDataDefinition with an equal category and
		// the parent's equality also holds.
		return (ob instanceof ReportDataDefinition
				&& ComparatorUtils.equals(((ReportDataDefinition)ob).categoryName, this.categoryName)
				&& super.equals(ob));
	}

}
