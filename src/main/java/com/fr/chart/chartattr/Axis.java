/*
 * Holds the settings of one chart axis (line, grid, ticks, labels, title, value range and units)
 * and turns them into an AxisGlyph for drawing; most settings live in a shared AxisData object.
 * dealFormula evaluates the formula-valued settings with a Calculator and stores each result
 * inside its Formula, turning dates into numbers. initAxisGlyph reads those stored results, so
 * they hold evaluated values only after dealFormula has run. Subclasses supply the concrete glyph
 * through createAxisGlyph. writeXML saves the same state, and readXML reads it back tag by tag,
 * also accepting several older tag layouts and mapping them onto the current fields.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.Format;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public abstract class Axis implements XMLable{
	public static final String XML_TAG = "Axis";
	
	private static final long serialVersionUID = 3591400366172688862L;
	
	/**
	 * LABEL_AROUND is the default position and also the default for the old AxisLabelPosition tag.
	 * In that tag, any value other than LABEL_NONE means the labels are shown.
	 */
	private static final int LABEL_NONE = 0;	//轴标签位置:不显示
	private static final int LABEL_AROUND = 3;	//轴标签位置
	
	protected boolean axisReversed = false;
	protected int position = LABEL_AROUND;		//轴的位置,默认是LABEL_AROUND
	
	/**
	 * Default axis line color, and also the fallback used by the legacy AxisLine tag when it has
	 * no color attribute. Like the other line fields here, it sits outside axisData and is written
	 * and compared on its own.
	 */
	private Color lineColor = new Color(176, 176, 176);
	private int lineStyle = 1;
	/**
	 * Stored, serialized and compared, but the glyph's arrow flag is taken from the axis line
	 * style in initAxisGlyphLabelsAttr, not from this field.
	 */
	private boolean isArrowShow = false; 		//轴箭头是否显示
	private boolean isZoom = false;
	
	/**
	 * Holds most settings: range, units, ticks, grid, labels and title. clone gives each copy its
	 * own AxisData.
	 */
	protected AxisData axisData = new AxisData();
	
	public Axis() {
    }
	
	public abstract AxisGlyph createAxisGlyph(ChartData data);
	
	public void checkSimpleAxis4PlotDemo(){
		
	}
	
	/**
	 * Copies this axis's settings onto a glyph, normally one just made by createAxisGlyph. Line,
	 * grid and tick styles go first, then labels and title, then range and units, and the zoom
	 * flag last.
	 */
	public void initAxisGlyph(AxisGlyph ag){
		initAxisGlyphLinesGridTickAttr(ag);
		initAxisGlyphLabelsAttr(ag);
		initAxisGlyphMinMaxValues(ag);
		ag.setZoom(isZoom);
	}
	
	/**
	 * 初始化轴线网格刻度线
	 * @param ag 轴的Glyph
	 */
	private void initAxisGlyphLinesGridTickAttr(AxisGlyph ag){
		// Style codes and colors are passed through as stored with no defaults applied, so a grid
		// color read from XML as null reaches the glyph as null.
		ag.setPosition(this.getPosition());
		ag.setAxisReversed(axisReversed);
		ag.setTickMarkType(getTickMarkType());
		ag.setSecTickMarkType(getSecTickMarkType());
		ag.setMainGridStyle(getMainGridStyle());
		ag.setMainGridColor(getMainGridColor());
		ag.setLineColor(getAxisColor());
		ag.setLineStyle(getAxisStyle());
	}
	
	/**
	 * 初始化标签属性
	 * @param ag
	 */
	private void initAxisGlyphLabelsAttr(AxisGlyph ag){
		try {
			// The glyph receives clones of the text style and format, so later edits on the glyph
			// side do not change this axis's own objects.
			ag.setTextAttr((TextAttr)getTextAttr().clone()); 
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		if (getFormat() != null) {
			ag.setFormat((Format)getFormat().clone());
		}
		
		// A label interval whose formula has no numeric result becomes 0 on the glyph. A numeric
		// result is truncated by intValue; for example 2.7 becomes 2.
		Number wNumber = ChartBaseUtils.formula2Number(getLabelNumber());
		if (wNumber != null) {
			ag.setLabelNumber(wNumber.intValue());
		} else {
			ag.setLabelNumber(0);
		}
		ag.setShowAxisLabel(isShowAxisLabel());
		
		// Arrow display follows the axis line style: only styles 21, 22 and 23 turn arrows on.
		ag.setArrowShow(isShowAxisWithLineStyle(getAxisStyle()));
		
		// A title glyph is handed over only when a title exists and is visible; otherwise the
		// glyph's title is not touched.
		if (getTitle() != null && getTitle().isTitleVisble()) {
			ag.setTitleGlyph(getTitle().createGlyph4AxisTitle());
		}
	}
	
	// 带箭头的轴线样式
	private boolean isShowAxisWithLineStyle(int lineStyle){
        return lineStyle == 22 ||
           	lineStyle == 23 || 
           	lineStyle == 21;
	}
	
	/**
	 * 初始化最小值,最大值,主单位,辅助单位
	 * @param ag
	 */
	private void initAxisGlyphMinMaxValues(AxisGlyph ag){
		// Each custom flag is always copied, but its value is converted and set only when the flag
		// is on. For a non-custom setting, the glyph's value is left untouched.
		ag.setCustomMaxValue(isCustomMaxValue());
		if (isCustomMaxValue()) {
			ag.setMaxValue(dealFormual2Value(getMaxValue()));
		}

		ag.setCustomMinValue(isCustomMinValue());
		if (isCustomMinValue()) {
			ag.setMinValue(dealFormual2Value(getMinValue()));
		}

		ag.setCustomMainUnit(isCustomMainUnit());
		if (isCustomMainUnit()) {
			ag.setMainUnit(dealMainUnitBigDecimal());
		}

		ag.setCustomSecUnit(isCustomSecUnit());
		if (isCustomSecUnit()) {
			ag.setSecUnit(dealSecondUnitFormula());
		}
	}
	
	/**
	 * Reads a bound from the formula's stored result. A formula array uses its first element, and
	 * a numeric result is used directly. Otherwise the formula's own text is tried as a number or
	 * date, and anything still unreadable gives 0.
	 */
	private double dealFormual2Value(Formula formu){
		Object resultObj = formu.getResult();
		if(resultObj instanceof FArray){
			FArray farr = (FArray) resultObj;
			return dealStringOrDate2Value(farr.elementAt(0));
		}
		Number wNumber = ChartBaseUtils.formula2Number(formu);
		if (wNumber != null) {
			return wNumber.doubleValue();
		}
		
		double time = dealStringOrDate2Value(formu);
		if(time != 0){
			return time;
		}
		return 0;
	}
	
	/**
	 * Converts in three tries. First it tries the string form as a number, then a Date object as
	 * its epoch milliseconds. Last, it removes every '=' and double quote from the text, parses
	 * what is left as a date and passes it through date2Int.
	 */
	private double dealStringOrDate2Value(Object wNumber) {// 如果是字符串或者日期的话把结果改为相对的数值
		if (wNumber != null) {
			Number wwNumber = Utils.string2Number(Utils.objectToString(wNumber));
			if (wwNumber != null) {
				return wwNumber.doubleValue();
			}
			if (wNumber instanceof Date) {
				return ((Date) wNumber).getTime();
			}
				
			String tmp = Utils.objectToString(wNumber);	
			// Stripping both characters lets formula text written as a quoted string after an
			// equals sign reach the date parser as bare text.
			Pattern pattern = Pattern.compile("=");
			java.util.regex.Matcher mather = pattern.matcher(tmp);
			tmp = mather.replaceAll("");
			pattern = Pattern.compile("\"");
			mather = pattern.matcher(tmp);
			tmp = mather.replaceAll("");
			wNumber = tmp;

			Object resultObj = wNumber;
			Date date = DateUtils.string2Date((String) resultObj, true);
			if (date != null) {
				return ChartBaseUtils.date2Int(date, 6);
			}
		}
		// Null input and text that is neither a number nor a date both end up here as 0.
		return 0;
	}
	
	/**
	 * 处理主单位, 如果自定主单位
	 * @return 主单位
	 */
	private BigDecimal dealMainUnitBigDecimal(){
		// Starts at 1, so a custom unit whose formula has no numeric result falls back to a step
		// of 1.
		BigDecimal dealedValue = new BigDecimal("1");
		if (isCustomMainUnit()) {
			Number wNumber = ChartBaseUtils.formula2Number(getMainUnit());
			if (wNumber != null) {
				// Going through Double.toString keeps the short decimal form: 0.1 becomes exactly
				// 0.1, not the long binary expansion that new BigDecimal(0.1) would give.
				dealedValue = new BigDecimal(Double.toString(wNumber.doubleValue()));
			}
		}
		return dealedValue;
	}
	
	/**
	 * 处理辅助单位, 如果包含辅助单位公式
	 * @return 辅助单位
	 */
	private double dealSecondUnitFormula(){
		// Same fallback of 1 as the main unit, but kept as a double.
		double dealedValue = 1;
		if (isCustomSecUnit()) {
			Number wNumber = ChartBaseUtils.formula2Number(getSecUnit());
			if (wNumber != null) {
				dealedValue = wNumber.doubleValue();
			}
			
		}
		return dealedValue;
	}
	
	/**
	 * 设置是否轴方向反转
	 * @param axisReversed 是否轴方向反转
	 */
	public void setAxisReversed(boolean axisReversed) {
    	this.axisReversed = axisReversed;
    }

	/**
	 * 是否轴方向反转
	 * @return 是否轴方向反转
	 */
	public boolean hasAxisReversed(){
    	return this.axisReversed;
    }
	
	public void setCustomMinValue(boolean customMinValue) {
		axisData.isCustomMinValue = customMinValue;
	}
	
	public boolean isCustomMinValue() {
		return axisData.isCustomMinValue;
	}
	
	public void setMinValue(Formula minValueFormula) {
		axisData.minValue = minValueFormula;
	}
	
	public Formula getMinValue() {
		return axisData.minValue;
	}
	
	public void setCustomMaxValue(boolean customMaxValue) {
		axisData.isCustomMaxValue = customMaxValue;
	}
	
	public boolean isCustomMaxValue() {
		return axisData.isCustomMaxValue;
	}
	
	public void setMaxValue(Formula maxValueFormula) {
		axisData.maxValue = maxValueFormula;
	}
	
	public Formula getMaxValue() {
		return axisData.maxValue;
	}
	
	public void setArrowShow(boolean arrowShow) {
		isArrowShow = arrowShow;
	}
	
	public boolean isArrowShow() {
		return isArrowShow;
	}
	
	/**
	 * 获取位置
	 * @return position
	 */
	public int getPosition() {
    	return position;
    }

	/**
	 * 设置位置
	 * @param position 轴的位置
	 */
	public void setPosition(int position) {
    	this.position = position;
    }
	
	/**
	 * 获取轴标题设置
	 * @return 轴标题设置
	 */
	public Title getTitle() {
		return axisData.title;
	}
	
	/**
	 * 设置轴标题
	 * @param title 轴标题设置
	 */
	public void setTitle(Title title) {
		axisData.title = title;
	}
	
	/**
	 * 获取主网格线样式
	 * @return 主网格线样式
	 */
	public int getMainGridStyle() {
		return axisData.mainGridStyle;
	}
	
	/**
	 * 设置主网格线样式
	 * @param mainGridStyle 主网格线样式
	 */
	public void setMainGridStyle(int mainGridStyle) {
		axisData.mainGridStyle = mainGridStyle;
	}
	
	/**
	 * 获取主网格线颜色
	 * @return 主网格线颜色
	 */
	public Color getMainGridColor() {
		return axisData.mainGridColor;
	}
	
	/**
	 * 设置主网格线颜色
	 * @param mainGridColor 主网格线颜色
	 */
	public void setMainGridColor(Color mainGridColor) {
		axisData.mainGridColor = mainGridColor;
	}
	
	/**
	 * 设置标签间隔
	 * @param labelIntervalFormula 标签间隔个数
	 */
	public void setLabelIntervalNumber(Formula labelIntervalFormula) {
		axisData.labelIntervalNumber = labelIntervalFormula;
	}
	
	/**
	 * 获取标签间隔
	 * @return 标签间隔
	 */
	public Formula getLabelNumber() {
		return axisData.labelIntervalNumber;
	}
	
	/**
	 * 设置是否显示坐标label
	 * @param isShowAxisLabel 是否显示坐标label
	 */
	public void setShowAxisLabel(boolean isShowAxisLabel) {
		axisData.isShowAxisLabel = isShowAxisLabel;
	}
	
	/**
	 * 是否显示坐标label
	 * @return 是否显示坐标label
	 */
	public boolean isShowAxisLabel() {
		return axisData.isShowAxisLabel;
	}
	
	/**
	 * 判断是否按百分比
	 * @return 是否按百分比
	 */
	public boolean isPercentage() {
		// The base axis always reports false, and setPercentage below stores nothing, so a
		// subclass that supports percentages has to override both.
		return false;
	}
	
	/**
	 * 设置坐标是否按百分比显示
	 * @param isPercentage 是否按百分比
	 */
	public void setPercentage(boolean isPercentage) {
	}
	
	/**
	 * 判断坐标轴是否按对数显示
	 * @return 坐标轴是否按对数
	 */
	public boolean isLog() {
		// Same as percentage: false here, and setLog ignores its argument unless a subclass
		// overrides both.
		return false;
	}
	
	/**
	 * 设置坐标轴是否按对数显示
	 * @param isLog 坐标轴是否按对数显示
	 */
	public void setLog(boolean isLog) {
	}


	/**
	 * 设置轴标签格式
	 * @param format 轴标签格式
	 */
	public void setFormat(Format format){
		axisData.format = format;
	}

	/**
	 * 获取轴标签格式
	 * @return 格式
	 */
	public Format getFormat() {
		return axisData.format;
	}
	
	/**
	 * 设置轴标签文字样式
	 * @param textAttr 文字样式
	 */
	public void setTextAttr(TextAttr textAttr){
		axisData.textAttr = textAttr;
	}

	/**
	 * 获取轴标签文字样式
	 * @return 文字样式
	 */
	public TextAttr getTextAttr() {
		return axisData.textAttr;
	}
	
	
	
	/**
	 * 获取轴线颜色
	 * @return 轴线颜色
	 */
	public Color getAxisColor() {
		return lineColor;
	}

	/**
	 * 设置轴线颜色
	 * @param color .
	 */
	public void setAxisColor(Color color) {
		lineColor = color;
	}
	
	/**
	 * 设置轴线样式
	 * @param style .
	 */
	public void setAxisStyle(int style){
		lineStyle = style;
	}
	
	/**
	 * 获取轴线样式
	 * @return 轴线样式
	 */
	public int getAxisStyle() {
		return lineStyle;
	}

	public void setZoom(boolean isZoom){
		this.isZoom = isZoom;
	}

	public boolean isZoom(){
		return this.isZoom;
	}

	/**
	 * 是否是自定义主单位
	 * @param isCustomMainUnit 是否自定义主单位
	 */
	public void setCustomMainUnit(boolean isCustomMainUnit) {
		axisData.isCustomMainUnit = isCustomMainUnit;
	}
	
	/**
	 * 判断是否自定义主单位
	 * @return 是否自定义主单位
	 */
	public boolean isCustomMainUnit() {
		return axisData.isCustomMainUnit;
	}
	
	/**
	 * 设置主单位
	 * @param mainUnitFormula 主单位
	 */
	public void setMainUnit(Formula mainUnitFormula) {
		axisData.mainUnit = mainUnitFormula;
	}
	
	/**
	 * 获取主单位
	 * @return 主单位
	 */
	public Formula getMainUnit() {
		return axisData.mainUnit;
	}
	
	/**
	 * 设置辅助单位
	 * @param secUnitFormula 辅助单位
	 */
	public void setSecUnit(Formula secUnitFormula) {
		axisData.secUnit = secUnitFormula;
	}
	
	/**
	 * 获取辅助单位
	 * @return 辅助单位
	 */
	public Formula getSecUnit() {
		return axisData.secUnit;
	}
	
	/**
	 * 设置自定义辅助单位
	 * @param isCustomSecUnit .
	 */
	public void setCustomSecUnit(boolean isCustomSecUnit) {
		axisData.isCustomSecUnit = isCustomSecUnit;
	}
	
	/**
	 * 判断是否自定义辅助单位
	 * @return .
	 */
	public boolean isCustomSecUnit() {
		return axisData.isCustomSecUnit;
	}
	
	
	/**
	 * 获取刻度线类型
	 * @return 刻度线的类型
	 */
	public int getTickMarkType() {
        return axisData.tickMarkType;
    }
	
	/**
	 * 设置刻度线类型
	 * @param tickMarkType 刻度线类型
	 */
	public void setTickMarkType(int tickMarkType) {
        this.axisData.tickMarkType = tickMarkType;
    }
	
	/**
	 * 设置次刻度线类型
	 * @param secTickMarkType 次刻度线类型
	 */
	public void setSecTickMarkType(int secTickMarkType) {
        this.axisData.secTickMarkType = secTickMarkType;
    }
	
	/**
	 * 获取次刻度线类型
	 * @return 刻度线的类型
	 */
	public int getSecTickMarkType() {
        return axisData.secTickMarkType;
    }

	public ChartAlertValue[] getAlertValues() {
		// The base axis has no alert lines and returns an empty array rather than null.
		return new ChartAlertValue[0];
	}
	
	public void dealFormula(Calculator calc){
		// Units and bounds are evaluated only when their custom flag is on and a formula exists;
		// the title and label interval are evaluated whenever they exist. Each result is stored
		// inside its Formula, which is where initAxisGlyph later reads it.
		if(isCustomSecUnit() && getSecUnit() !=null ){ //处理辅助单位可能包含的公式。
			Utils.dealFormulaValue(getSecUnit(), calc);
		}
		
		if(isCustomMainUnit() && getMainUnit() !=null ){ //处理主单位可能包含的公式。
			Utils.dealFormulaValue(getMainUnit(), calc);
		}
		
		
		if(axisData.title !=null ){ //标题可能带公式
			axisData.title.dealFormula(calc);
		}
		if(axisData.labelIntervalNumber != null){ //处理标签间隔，
			Utils.dealFormulaValue(axisData.labelIntervalNumber, calc);
		}
		if(axisData.isCustomMinValue == true && axisData.minValue != null ){ //最小值
			Formula minValueformula = axisData.minValue;
			Date minValueDate = null;
			// Text that parses as a date and is not all digits skips evaluation, and its result is
			// set from formula2Number of the formula itself. Any other text is evaluated with the
			// calculator.
			if(isDateForm(getFormulaContents(minValueformula))){
				minValueDate = DateUtils.string2Date(getFormulaContents(minValueformula), true);
			}
			if(minValueDate == null){
				Utils.dealFormulaValue(axisData.minValue, calc);
				Object minValue = minValueformula.getResult();
				if(minValue instanceof Date){ //如果最小值是日期,那么把它转换成数值
					Date tmp = (Date)minValue;
					// A Date result is replaced by a Double from date2Int, so dealFormual2Value
					// later finds a plain number rather than a Date.
					minValueformula.setResult(new Double(ChartBaseUtils.date2Int(tmp, 6)));
				}
			}
			else{
				axisData.minValue.setResult(ChartBaseUtils.formula2Number(minValueformula));
			}
			
						
		}
		// The maximum goes through the same date-or-evaluate steps as the minimum above.
		if(axisData.isCustomMaxValue == true && axisData.maxValue !=null ){ //最大值
			Formula maxValueFormula = axisData.maxValue;
			// As with the minimum, an all-digit value is not treated as a date.
			Date maxValueDate = isDateForm(getFormulaContents(maxValueFormula))
					? DateUtils.string2Date(getFormulaContents(maxValueFormula), true) : null;
			if(maxValueDate == null){
				Utils.dealFormulaValue(axisData.maxValue, calc);
				Object maxValue = maxValueFormula.getResult();
				if(maxValue instanceof Date){ //如果最大值是日期,那么把它转换成数值
					Date tmp = (Date)maxValue;
					maxValueFormula.setResult(new Double(ChartBaseUtils.date2Int(tmp, 6)));
				}
			}
			else{
				axisData.maxValue.setResult(ChartBaseUtils.formula2Number(maxValueFormula));
			}
		}
	}
	
	private boolean isDateForm(String s){
		// Removes all double quotes, then rejects optionally signed runs of digits such as 15 or
		// +42 before asking the date parser. Plain integers are therefore never taken as dates.
		Pattern pattern = Pattern.compile("\"");
		java.util.regex.Matcher mather = pattern.matcher(s);
		s = mather.replaceAll("");
		
		if(s.matches("^[+-]?[0-9]*[0-9]$")){
			return false;
		}
		return DateUtils.string2Date(s, true) != null;
	}

	
	public void buidExecuteSequenceList(List sequenceList, Calculator calc) {
		// Registers each formula with the execution sequence in a fixed order: secondary unit,
		// main unit, title, label interval, minimum, maximum. Unlike dealFormula, it does not
		// check the custom flags, and it passes fields straight through even when they may be
		// null.
		GeneralUtils.dealBuidExecuteSequence(getSecUnit(), sequenceList, calc);
		GeneralUtils.dealBuidExecuteSequence(getMainUnit(), sequenceList, calc);		
		if(axisData.title !=null ){ 
			axisData.title.buidExecuteSequenceList(sequenceList, calc);
		}
		GeneralUtils.dealBuidExecuteSequence(axisData.labelIntervalNumber, sequenceList, calc);
		GeneralUtils.dealBuidExecuteSequence(axisData.minValue, sequenceList, calc);
		GeneralUtils.dealBuidExecuteSequence(axisData.maxValue, sequenceList, calc);
	}
	
	/**
	 * 获取Formula的内容(去掉前面的等号)
	 * @param formula Formula
	 * @return 如果是Formula,那么返回去掉等号,否则直接返回对象
	 */
	private String getFormulaContents(Formula formula) {
		// Only one leading '=' is removed; for example "=A1+1" becomes "A1+1", and text without it
		// comes back unchanged.
		String forReturn = Utils.objectToString(formula);
		if (forReturn.startsWith("=")) {
			forReturn = forReturn.substring(1);
		}
		return forReturn;
	}	
	
	/**
	 * 替换公式
	 */
	public void modFormulaString(MOD_COLUMN_ROW mod) {
		// Shifts the cell references in every stored formula for the row or column change, whether
		// or not its custom flag is on. A setting switched to custom later therefore still sees
		// adjusted references.
		if(getMainUnit() !=null ){ //处理主单位可能包含的公式。
			getMainUnit().modColumnRow(mod);
		}
		if(getSecUnit() !=null ){ //处理辅助单位可能包含的公式。
			getSecUnit().modColumnRow(mod);
		}
		if(axisData.title !=null ){ //标题可能带公式
			axisData.title.modFormulaString(mod);
		}
		if(axisData.labelIntervalNumber != null){ //处理标签间隔，
			axisData.labelIntervalNumber.modColumnRow(mod);
		}
		if(axisData.maxValue != null){
			axisData.maxValue.modColumnRow(mod);
		}
		if(axisData.minValue != null){
			axisData.minValue.modColumnRow(mod);
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields by reference, so axisData is cloned separately; lineColor and
		// the other fields outside it are carried over as they are.
		Axis cl = (Axis)super.clone();
		if(this.axisData != null){
			cl.axisData = (AxisData)this.axisData.clone();
		}
		
		return cl;
	}

	/**
	 * 读取Axis
	 * @param reader .
	 */
	public void readXML(XMLableReader reader) {
		// Called once per child element. Each recognised tag sets only its own fields, so tags may
		// come in any order, and a missing tag leaves that field's current value in place.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (ComparatorUtils.equals(tagName, "Title")) {
				Title title = new Title();
				reader.readXMLObject(title);
				this.setTitle(title);
			} else if (ComparatorUtils.equals("TickLine201106", tagName)) {
				this.setTickMarkType(reader.getAttrAsInt("type", 2));
				this.setSecTickMarkType(reader.getAttrAsInt("secType", 0));
			} else if (ComparatorUtils.equals(tagName, "AxisLabelCount")) {
				this.setLabelIntervalNumber(new Formula(reader.getAttrAsString("value", "0")));
			} else if (ComparatorUtils.equals(tagName, "AxisLineStyle")) {
				this.setAxisStyle(reader.getAttrAsInt("AxisStyle", 1));
				this.setMainGridStyle(reader.getAttrAsInt("MainGridStyle", 0));
			} else if (ComparatorUtils.equals("newLineColor", tagName)) {
				this.setMainGridColor(reader.getAttrAsColor("mainGridColor",null));
				// Assigned directly, so a missing lineColor attribute leaves the line color null;
				// writeXML then writes it back as an empty string.
				this.lineColor = reader.getAttrAsColor("lineColor", null);
			} else if (ComparatorUtils.equals(tagName, "newAxisAttr")) {
				axisData.isShowAxisLabel = reader.getAttrAsBoolean("isShowAxisLabel", true);
			} else if (ComparatorUtils.equals(tagName, "ZoomAxisAttr")) {
				setZoom(reader.getAttrAsBoolean("isZoom",false));
			} else if (ComparatorUtils.equals(tagName, "axisReversed")) {
				setAxisReversed(reader.getAttrAsBoolean("axisReversed", false));
			} else if (ComparatorUtils.equals("TextAttr", tagName)) {
				TextAttr textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
				this.setTextAttr(textAttr);
			} else if (ComparatorUtils.equals(tagName, "Format")) {
				this.setFormat(BaseXMLUtils.readFormat(reader));
			} else if (ComparatorUtils.equals(tagName, "ArrowShow")) {
				this.setArrowShow(reader.getAttrAsBoolean("arrowShow", false));
			} else if (ComparatorUtils.equals(tagName, "AxisRange")) {
				this.readAxisRange(reader);
			} else if (ComparatorUtils.equals(tagName, "AxisPosition")) {
				this.setPosition(reader.getAttrAsInt("value", LABEL_AROUND));
			} else if (ComparatorUtils.equals(tagName, "AxisUnit201106")) { // 自定义主辅单位
				this.readAxisUnit(reader);
			}
			else {  
				// Tags not known here go to the legacy reader, which ignores anything it also does
				// not recognise.
				combine(reader);
			}
		}
	}
	
	private void combine(XMLableReader reader) {
		String tagName = reader.getTagName();
		if (ComparatorUtils.equals("AxisLine", tagName)) { // 兼容旧格式的线，标签，网格，轴位置
			this.setAxisStyle(reader.getAttrAsInt("style", 1));
			// The legacy line color defaults to the same gray as this field's initial value.
			this.lineColor = reader.getAttrAsColor("color",  new Color(176, 176, 176));
		} else if (ComparatorUtils.equals(tagName, "AxisLineBackground")) {
			combiAxisLineBackground(reader);
		} else if (ComparatorUtils.equals("MainGridLine", tagName)) {
			this.setMainGridStyle(reader.getAttrAsInt("style",0));
			this.setMainGridColor(reader.getAttrAsColor("color",null));
		} else if (ComparatorUtils.equals(tagName, "MainGridBackground")) {
			combiGridBackground(reader);
		} else if (ComparatorUtils.equals(tagName, "AxisShow")) {
			medifyAxisShow(reader);
		} else if (ComparatorUtils.equals(tagName, "AxisLabelPosition")) {
			// Only LABEL_NONE hides the labels. A missing value counts as LABEL_AROUND, so the
			// labels stay shown.
			this.setShowAxisLabel(reader.getAttrAsInt("value", LABEL_AROUND) != LABEL_NONE);
		} else if (ComparatorUtils.equals(tagName, "TickLine")) {
			combineLine(reader);
		}
	}
	
	private void medifyAxisShow(XMLableReader reader){
		// Only a hidden axis changes anything, turning into line style 0; a shown axis keeps
		// whatever style was read from other tags.
		boolean isAxisShow=reader.getAttrAsBoolean("axisShow", true);
		if(!isAxisShow){
			this.setAxisStyle(0);
		}
	}
	
	private void readAxisRange(XMLableReader reader) {
		String tmpVal = ""; 
		//判断是否自定义最小值
		if ((tmpVal = reader.getAttrAsString("minValue", null)) != null) {
			this.setCustomMinValue(true);
			this.setMinValue(new Formula(tmpVal));
		} 
		//判断是否自定义最大值
		if ((tmpVal = reader.getAttrAsString("maxValue", null)) != null) {
			this.setCustomMaxValue(true);
			this.setMaxValue(new Formula(tmpVal));
		}
	}
	
	//读取主辅单位
	private void readAxisUnit(XMLableReader reader) {
		String tmpVal = ""; 
		// Unlike the range, the unit flags are stored explicitly and default to false. A unit
		// formula is replaced only when its attribute is present.
		axisData.isCustomMainUnit = reader.getAttrAsBoolean("isCustomMainUnit", false);
		axisData.isCustomSecUnit = reader.getAttrAsBoolean("isCustomSecUnit", false);
		if ((tmpVal = reader.getAttrAsString("mainUnit", null)) != null) {
			axisData.mainUnit = new Formula(tmpVal);
		}
		if ((tmpVal = reader.getAttrAsString("secUnit", null)) != null) {
			axisData.secUnit = new Formula(tmpVal);
		}
	}
	
	private void combiAxisLineBackground(XMLableReader reader) {
		// Only a plain color background sets the line color; any other background kind is read and
		// discarded, leaving lineColor as it was.
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader r) {
				if (ComparatorUtils.equals(r.getTagName(), "Background")) {
					Background bkd = BaseXMLUtils.readBackground(r);
					if (bkd instanceof ColorBackground) {
						lineColor = ((ColorBackground) bkd).getColor();
					}
				}
			}
		});
	}
	
	private void combiGridBackground(XMLableReader reader) {
		// The grid uses the same rule: only a color background sets the main grid color.
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader r) {
				if (ComparatorUtils.equals(r.getTagName(), "Background")) {
					Background bkd = BaseXMLUtils.readBackground(r);
					if (bkd instanceof ColorBackground) {
						ColorBackground cb = (ColorBackground) bkd;
						setMainGridColor(cb.getColor());
					}
				}
			}
		});
	}
	
	private void combineLine(XMLableReader reader) {
		// A tick type is kept only when both its length and stroke are non-zero; otherwise 0 is
		// stored. For example len=0 with type=2 stores 0. With the defaults, a missing len keeps
		// the main type because len counts as 8, but a missing secLen gives secondary type 0.
		if (reader.getAttrAsInt("len", 8) != 0 && reader.getAttrAsFloat("mainStroke", 1) != 0) {
			this.setTickMarkType(reader.getAttrAsInt("type", 2));
		} else {
			this.setTickMarkType(0);
		}
		if (reader.getAttrAsInt("secLen", 0) != 0 && reader.getAttrAsFloat("secStroke", 1) != 0) {
			this.setSecTickMarkType(reader.getAttrAsInt("secType", 1));
		} else {
			this.setSecTickMarkType(0);
		}
	}
	
	/**
	 * 写入Axis
	 * @param writer .
	 */
	public void writeXML(XMLPrintWriter writer) {
		//标题
		if (getTitle() != null) {
			getTitle().writeXML(writer);
		}
		//newAxisAttr
		writer.startTAG("newAxisAttr").attr("isShowAxisLabel", axisData.isShowAxisLabel).end();
		//AxisLineStyle
		writer.startTAG("AxisLineStyle").attr("AxisStyle", this.getAxisStyle()).
				attr("MainGridStyle", this.getMainGridStyle()).end();
		//newLineColor
		writer.startTAG("newLineColor");
		// mainGridColor is left out when null, which readXML reads back as null. lineColor is
		// always written, as an empty string when null.
		if (this.getMainGridColor() != null) {
			writer.attr("mainGridColor", this.getMainGridColor().getRGB());
		}
		if (lineColor != null) {
			writer.attr("lineColor", lineColor.getRGB());
		} else {
			writer.attr("lineColor", "");
		}
		writer.end();
		
		writer.startTAG("AxisPosition").attr("value", this.getPosition()).end();
		writer.startTAG("TickLine201106").attr("type", this.getTickMarkType())
				.attr("secType", this.getSecTickMarkType()).end();
		writer.startTAG("ArrowShow").attr("arrowShow", this.isArrowShow()).end();
		//文本属性
		if (getTextAttr() != null) {
			getTextAttr().writeXML(writer);
		}
		//标签格式
		if (getFormat() != null) {
			BaseXMLUtils.writeFormat(writer, getFormat());
		}
		//标签间隔个数
		if (getLabelNumber() != null) {
			// The label interval is written as the formula's string form and rebuilt with new
			// Formula when read; a missing value reads back as "0".
			writer.startTAG("AxisLabelCount").attr("value", Utils.objectToString(getLabelNumber())).end();
		}	
		
		//自定义最小值和最大值
		writer.startTAG("AxisRange");
		// The AxisRange tag is always written, sometimes with no attributes; reading such an empty
		// tag leaves both custom flags unchanged.
		if (isCustomMinValue() && getMinValue() != null) {
			writer.attr("minValue", getMinValue().toString());
		}
		if (isCustomMaxValue() && getMaxValue() != null) {
			writer.attr("maxValue", getMaxValue().toString());
		}
		writer.end();
		
		//AxisUnit 主辅单位
		writer.startTAG("AxisUnit201106").attr("isCustomMainUnit", axisData.isCustomMainUnit).
				attr("isCustomSecUnit", axisData.isCustomSecUnit);
		// Unit formulas are written even when their custom flag is off, so a stored unit survives
		// switching the flag off and on again.
		if (axisData.mainUnit != null) {
			writer.attr("mainUnit", axisData.mainUnit.toString());
		}
		if (axisData.secUnit != null) {
			writer.attr("secUnit", axisData.secUnit.toString());
		}
		writer.end();
		
		writer.startTAG("ZoomAxisAttr").attr("isZoom", this.isZoom()).end();
		
		writer.startTAG("axisReversed").attr("axisReversed", axisReversed).end();
	}
    
	@Override
	public boolean equals(Object ob){
        // Compares every setting that writeXML stores, plus the arrow, zoom and reversal flags.
        // Formula-valued settings are compared through ComparatorUtils.equals on the Formula
        // objects.
        return ob instanceof Axis &&
        ComparatorUtils.equals(((Axis)ob).getMainGridColor(), this.getMainGridColor()) &&
        ((Axis)ob).getMainGridStyle() == this.getMainGridStyle() &&
        ((Axis)ob).getAxisStyle() == this.getAxisStyle() &&
        ComparatorUtils.equals(((Axis)ob).lineColor, this.lineColor)&&
        ComparatorUtils.equals(((Axis)ob).getTitle(), this.getTitle()) &&
        ((Axis)ob).getPosition() == this.getPosition() &&
        ((Axis)ob).getSecTickMarkType() == this.getSecTickMarkType() &&
        ((Axis)ob).getTickMarkType() == this.getTickMarkType() &&
        ComparatorUtils.equals(((Axis)ob).getTextAttr(), this.getTextAttr())&&
        ComparatorUtils.equals(((Axis)ob).getFormat(), this.getFormat()) &&
        ComparatorUtils.equals(((Axis)ob).getLabelNumber(), this.getLabelNumber()) &&
        ((Axis)ob).isShowAxisLabel() == this.isShowAxisLabel() &&
        ((Axis)ob).isArrowShow() == this.isArrowShow() &&
        ((Axis)ob).isCustomMinValue() == this.isCustomMinValue() &&
        ComparatorUtils.equals(((Axis)ob).getMinValue(), this.getMinValue()) &&
        ((Axis)ob).isCustomMaxValue() == this.isCustomMaxValue() &&
        ComparatorUtils.equals(((Axis)ob).getMaxValue(), this.getMaxValue())&&
        ((Axis)ob).axisData.isCustomMainUnit == this.axisData.isCustomMainUnit &&
        ComparatorUtils.equals(((Axis)ob).axisData.mainUnit, this.axisData.mainUnit) &&
        ((Axis)ob).axisData.isCustomSecUnit == this.axisData.isCustomSecUnit &&
        ComparatorUtils.equals(((Axis)ob).getSecUnit(), this.getSecUnit())&&
        ((Axis)ob).isZoom == this.isZoom && ((Axis)ob).axisReversed == this.axisReversed;
    }
}
