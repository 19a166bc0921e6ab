/*
 * Holds the configuration of a dial chart: value range and tick step as formulas, dial shape and
 * angles, unit text and format, three text styles, an ordered list of MeterInterval bands, and an
 * optional MapHotAreaColor model. The range and tick formulas become numbers through
 * ChartBaseUtils.formula2Number, with the START, END and SIZE constants as fallbacks when no
 * number comes back. designType decides how the intervals and the hot-area model are converted
 * into each other. The same state is written and read as XML, deep-copied by clone, and sent to
 * the page by toJSONObject. The formula methods walk start, end, tick size and then each interval
 * in list order.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.base.background.AreaColor;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.data.MOD_COLUMN_ROW;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

public class MeterStyle implements XMLable {
	/**
	 * METER_NORMAL, METER_BLUE and METER_SIMPLE are the values stored in meterType; METER_NORMAL
	 * is its default and the fallback when the XML has no meterType.
	 */
	public static final int METER_NORMAL = 0;
	public static final int METER_BLUE = 1;
	public static final int METER_SIMPLE = 2;

	private static final long serialVersionUID = -7636054199242127287L;

	/**
	 * AUTO and CUSTOM are the two designType values, and AUTO is also the default for order. In
	 * convertAreaColor2List, AUTO derives intervals from a single value and any other value reads
	 * them from hotAreaColor.
	 */
	public static final int AUTO = 0;

	public static final int CUSTOM = 1;

	public static final String XML_TAG = "MeterStyle";

	public static final float DEFAULT_BORDER_SIZE = 3f;

	public static final float DEFAULT_CIRCLE_SIZE = 10f;

	//半圆270度
	public static final int PIE270 = 270;
	//自定义
	public static final int CUSTOMSHAPE = 1;
	//圆形360度
	public static final int CIRCLE = 360;
	//半圆， 范围为180-360度
	public static final int PIE = 180;

	/**
	 * Defaults for the range and tick step. The getters that evaluate the formulas fall back to
	 * these when formula2Number returns null, so an unevaluated dial spans 0 to 450 in steps of
	 * 50.
	 */
	public static final double START = 0;
	public static final double END = 450;
	public static final double SIZE = 50;

	private static final int DEFAULT_TITLE_FONT_SIZE = 10;
	private static final int DEFAULT_VALUE_FONT_SIZE = 18;
	private static final int DEFAULT_UNIT_FONT_SIZE = 12;

	/**
	 * All three angles start at PIE (180); readXML may later turn dialShape into CUSTOMSHAPE
	 * depending on meterAngle.
	 */
	private int dialShape = PIE;
	private int maxArrowAngle = PIE;
	private int meterAngle = PIE;
	private int designType = AUTO;

	/**
	 * The formulas are built from the constants' text, so they hold "0.0", "450.0" and "50.0"
	 * until replaced.
	 */
	private Formula startValue = new Formula("" + START);
	private Formula endValue = new Formula("" + END);
	private Formula tickSize = new Formula("" + SIZE);

	private String units = Inter.getLocText("Yuan");
	private Format unitFormat;

	private boolean tickLabelsVisible = true;

	private TextAttr titleTextAttr = new TextAttr();
	private TextAttr valueTextAttr = new TextAttr();
	private TextAttr unitTextAttr = new TextAttr();

	/**
	 * Ordered bands of the dial, stored raw and cast to MeterInterval on read. The constructor
	 * sets an empty ArrayList, and addInterval and readInterval rely on it being non-null.
	 */
	private List intervals;

	private int order = AUTO;

	/**
	 * Optional area-colour model. It is null until set, read from XML, or created by the AUTO
	 * branch of convertAreaColor2List; writeXML and clone skip it while null.
	 */
	private MapHotAreaColor hotAreaColor = null;
	/**
	 * 仪表盘蔻丹色
	 */
	private int meterType = METER_NORMAL;


	//是否显示表盘名 默认显示

	private boolean isShowTitle = true;

	/**
	 * Starts with an empty interval list and gives each of the three text styles its own font:
	 * title plain at size 10, value bold at 18, unit plain at 12.
	 */
	public MeterStyle() {
		this.setIntervals(new ArrayList());
		
		if(titleTextAttr == null ) {
			titleTextAttr = new TextAttr();
		}
		titleTextAttr.setFRFont(
				FRFont.getInstance("Microsoft Yahei", FRFont.PLAIN, DEFAULT_TITLE_FONT_SIZE));
		
		if(valueTextAttr == null ) {
			valueTextAttr = new TextAttr();
		}
		valueTextAttr.setFRFont(
				FRFont.getInstance("Century Gothic", FRFont.BOLD, DEFAULT_VALUE_FONT_SIZE));
		
		if(unitTextAttr == null ) {
			unitTextAttr = new TextAttr();
		}
		unitTextAttr.setFRFont(
				FRFont.getInstance("Microsoft Yahei", FRFont.PLAIN, DEFAULT_UNIT_FONT_SIZE));
		
		
		isShowTitle = true;
	}

	/**
	 * 当前设计类型
	 * @return 范围
	 */
	public int getDesignType() {
		return designType;
	}

	/**
	 * 设置设计类型
	 * @param type 类型
	 */
	public void setDesignTyle(int type) {
		// Stores the mode used by convertAreaColor2List and convertList2AreaColor; no range check
		// is made.
		designType = type;
	}

	/**
	 * 获取顺序
	 *
	 * @return 返回顺序
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * 设置顺序
	 *
	 * @param order 顺序
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * 返回hotAreaColor模型
	 *
	 * @return hotAreaColor模型
	 */
	public MapHotAreaColor getMapHotAreaColor() {
		return hotAreaColor;
	}

	/**
	 * 设置hotAreaColor模型
	 *
	 * @param areaColor areaColor
	 */
	public void setMapHotAreaColor(MapHotAreaColor areaColor) {
		hotAreaColor = areaColor;
	}

	/**
	 * 仪表盘类型 半圆, 180度...
	 * @return 仪表盘形状
	 */
	public int getDialShape() {
		return dialShape;
	}

	/**
	 * 设置shape
	 * @param dialShape 仪表盘类型
	 */
	public void setDialShape(int dialShape) {
		this.dialShape = dialShape;
	}

	/**
	 * 仪表盘度数
	 * @return 表盘度数
	 */
	public int getMeterAngle() {
		return meterAngle;
	}

	/**
	 * 设置表盘度数
	 * @param meterAngle 度数
	 */
	public void setMeterAngle(int meterAngle) {
		this.meterAngle = meterAngle;
	}

	/**
	 * 设置蔻丹类型, 设置蔻丹类型。
	 * @param meterType 表盘类型
	 */
	public void setMeterType(int meterType) {
		this.meterType = meterType;
	}

	/**
	 * 获取蔻丹类型。
	 * @return 表盘类型
	 */
	public int getMeterType() {
		return this.meterType;
	}
	/**
	 * 设置最大箭头角度
	 * @param maxArrowAngle 角度
	 */
	public void setMaxArrowAngle(int maxArrowAngle) {
		this.maxArrowAngle = maxArrowAngle;
	}

	/**
	 * 获取最大箭头角度
	 * @return 返回最大箭头角度
	 */
	public int getMaxArrowAngle() {
		return this.maxArrowAngle;
	}

	/**
	 * 获取开始值
	 * @return 开始值
	 */
	public Formula getStartValue() {
		return startValue;
	}

	/**
	 * 返回开始值
	 * @return 开始 值
	 */
	public double getStartValueResult() {
		// Evaluates the start formula to a number. A formula with no numeric result gives 0, while
		// one yielding 20 gives 20.0.
		double start = START;
		Number number = ChartBaseUtils.formula2Number(startValue);
		if (null != number) {
			start = number.doubleValue();
		}
		return start;
	}

	/**
	 * 设置开始 值
	 * @param startValue 开始取值公式
	 */
	public void setStartValue(Formula startValue) {
		this.startValue = startValue;
	}

	/**
	 * 结束值公式转成数值
	 * @return result
	 */
	public double getEndValueFormula() {
		// Same pattern as the start value, with 450 as the fallback end.
		double end = END;
		Number number = ChartBaseUtils.formula2Number(getEndValue());
		if (null != number) {
			end = number.doubleValue();

		}
		return end;
	}

	/**
	 * 获取结束值
	 * @return 结束值
	 */
	public Formula getEndValue() {
		return endValue;
	}

	/**
	 * 设置结束值
	 * @param endValue 结束值
	 */
	public void setEndValue(Formula endValue) {
		this.endValue = endValue;
	}

	/**
	 * 获取标准分隔公式
	 * @return 标准分隔
	 */
	public Formula getTickSize() {
		return tickSize;
	}

	/**
	 * 标准分隔值
	 * @return result
	 */
	public double getTickSizeFormula() {
		// Same pattern, with 50 as the fallback step.
		double tick = SIZE;
		Number number = ChartBaseUtils.formula2Number(getTickSize());
		if (null != number) {
			tick = number.doubleValue();
		}
		return tick;
	}

	/**
	 * 设置标准分隔值
	 * @param tickSize 标准分隔值
	 */
	public void setTickSize(Formula tickSize) {
		this.tickSize = tickSize;
	}

	public boolean isCustomMeter() {
		// The base style never reports a custom meter.
		return false;
	}

	/**
	 * 单位
	 * @return 单位
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * 设置单位
	 * @param units 单位
	 */
	public void setUnits(String units) {
		this.units = units;
	}

	/**
	 * 设置单位格式
	 * @param unitFormat 格式
	 */
	public void setUnitFormat(Format unitFormat) {
		this.unitFormat = unitFormat;
	}

	/**
	 * 获取格式
	 * @return 格式
	 */
	public Format getUnitFormat() {
		return unitFormat;
	}

	/**
	 * 设置是否显示仪表盘标准分隔刻度标签
	 * @param tickLabelsVisible 是否显示
	 */
	public void setTickLabelsVisible(boolean tickLabelsVisible) {
		this.tickLabelsVisible = tickLabelsVisible;
	}

	/**
	 * 返回仪表盘是否允许显示标准分隔刻度标签
	 * @return 是否显示
	 */
	public boolean isTickLabelsVisible() {
		return tickLabelsVisible;
	}

	/**
	 * 仪表盘标题样式
	 * @param titleTextAttr 文字样式
	 */
	public void setTitleTextAttr(TextAttr titleTextAttr) {
		this.titleTextAttr = titleTextAttr;
	}
	
	/**
	 * 返回仪表盘标题样式
	 * @return 文字样式
	 */
	public TextAttr getTitleTextAttr() {
		return this.titleTextAttr;
	}

	/**
	 * 增加仪表盘区间
	 * @param interval 区间
	 */
	public void addInterval(MeterInterval interval) {
		// Appends at the end, so list order is the serialization and evaluation order; this fails
		// if setIntervals was given null.
		intervals.add(interval);
	}

	/**
	 * 获取仪表盘区间数量
	 * @return 区间数量
	 */
	public int getIntervalCount() {
		// A null list counts as zero intervals, so the loops driven by this count do nothing
		// instead of failing.
		return intervals != null ? intervals.size() : 0;
	}

	/**
	 * 获取指定区间
	 * @param index 区间下标
	 * @return 区间
	 */
	public MeterInterval getInterval(int index) {
		// Out-of-range indexes, including any index on an empty or null list, give null instead of
		// throwing.
		if (index < 0 || index >= getIntervalCount()) {
			return null;
		}

		return (MeterInterval) intervals.get(index);
	}

	/**
	 * 清空所有的Interval
	 */
	public void clearAllInterval() {
		if (this.intervals == null) {
			return;
		}
		this.intervals.clear();
	}

	/**
	 * 对表盘中的visualMap转换成intervals
	 * @param value 表盘设置对区间
	 */
	public void convertAreaColor2List(double value) {
		// In AUTO mode, three equal bands are derived from one value and appended to whatever
		// intervals already exist. Only the range formulas' results are set, not their text.
		if (getDesignType() == AUTO) {
			// Negative case: the range runs from three times the value up to zero. For value -10,
			// minValue is -30 and the bands are -30 to -20, -20 to -10 and -10 to 0.
			if (value < 0) {
				double minValue = value * 3;
				double start = minValue;
				double  end = 0;
				startValue.setResult(new Double(minValue));
				endValue.setResult(new Double(0));
				MeterInterval meterInterval = new MeterInterval(
						Inter.getLocText("Chart_Meter_Field"), new Formula(start + ""), new Formula(
								(start * 2.0 / 3) + ""));
				meterInterval.setBackgroundColor(new Color(231, 71, 62));
				addInterval(meterInterval);

				meterInterval = new MeterInterval(Inter.getLocText("Chart_Meter_Field"), new Formula(
						(start * 2.0 / 3) + ""), new Formula((start / 3) + ""));
				meterInterval.setBackgroundColor(new Color(252, 210, 9));
				addInterval(meterInterval);

				meterInterval = new MeterInterval(Inter.getLocText("Chart_Meter_Field"),
						new Formula((start / 3) + ""), new Formula(end + ""));
				meterInterval.setBackgroundColor(new Color(77, 184, 73));
				addInterval(meterInterval);

				// A fresh, empty MapHotAreaColor replaces any earlier model.
				hotAreaColor = new MapHotAreaColor();
			} else {
				// Non-negative case: the range runs from zero to one and a half times the value.
				// For value 100, maxValue is 150 and the bands are 0 to 50, 50 to 100 and 100 to
				// 150. A value of 0 yields three bands from 0 to 0.
				double maxValue = value * 3 / 2;
				double start = 0;
				double end = maxValue;
				startValue.setResult(new Double(start));
				endValue.setResult(new Double(maxValue));
				MeterInterval meterInterval = new MeterInterval(Inter.getLocText("Chart_Meter_Field"),
						new Formula(start + ""), new Formula((end / 3.0) + ""));
				meterInterval.setBackgroundColor(new Color(231, 71, 62));
				addInterval(meterInterval);

				meterInterval = new MeterInterval(Inter.getLocText("Chart_Meter_Field"), new Formula(
						(end / 3.0) + ""), new Formula((2.0 * end / 3) + ""));
				meterInterval.setBackgroundColor(new Color(252, 210, 9));
				addInterval(meterInterval);

				meterInterval = new MeterInterval(Inter.getLocText("Chart_Meter_Field"), new Formula(
						(2.0 * end / 3) + ""), new Formula(end + ""));
				meterInterval.setBackgroundColor(new Color(77, 184, 73));
				addInterval(meterInterval);

				hotAreaColor = new MapHotAreaColor();
			}
		} else {
			// Otherwise the bands come from hotAreaColor, which must then be set and hold at least
			// areaNumber entries. The first area's minimum becomes the end result and the last
			// area's maximum becomes the start result.
			int areaNumber = hotAreaColor.getAreaNumber();
			List areaColorList = hotAreaColor.getAreaColorList();

			AreaColor tmp = (AreaColor) areaColorList.get(0);
			endValue.setResult(new Double(tmp.getMin()));
			tmp = (AreaColor) areaColorList.get(areaNumber - 1);
			startValue.setResult(new Double(tmp.getMax()));
			// Areas are walked from last to first, so the interval list is in reverse area order.
			// Each interval begins at its area's max and ends at its min.
			for (int i = areaNumber - 1; i >= 0; i--) {
				AreaColor areaColor = (AreaColor) areaColorList.get(i);
				MeterInterval meterInterval = new MeterInterval();
				meterInterval.setBeginValue(new Formula(new Double(areaColor.getMax())
						.toString()));
				meterInterval.setEndValue(new Formula(new Double(areaColor.getMin())
						.toString()));
				meterInterval.setBackgroundColor(areaColor.getAreaColor());
				addInterval(meterInterval);
			}

		}
	}

	/**
	 * 把表盘中的intervals转换成hotAreaColor
	 */
	public void convertList2AreaColor() {
		// Runs only in CUSTOM mode with a model present; the model's areas are rebuilt from
		// scratch after the area count is set.
		if (designType == CUSTOM && hotAreaColor != null) {
			hotAreaColor.setUseType(1);

			int listSize = intervals.size();
			hotAreaColor.setAreaNumber(listSize);

			hotAreaColor.clearColor();

			// Intervals are walked from last to first, which undoes the reversal in
			// convertAreaColor2List: areas A0, A1, A2 become intervals A2, A1, A0 and then areas
			// A0, A1, A2 again. Each area gets the interval's evaluated end, then its start, plus
			// its colour.
			for (int index = listSize - 1; index >= 0; index--) {
				MeterInterval interval = (MeterInterval) intervals.get(index);
				AreaColor areaColor = new AreaColor(
						interval.getEndValueResult(),
						interval.getStartValueResult(),
						interval.getBackgroundColor());
				hotAreaColor.addAreaColor(areaColor);
			}
		}
	}

	/**
	 * Keeps the passed list itself, so later changes to that list show up here.
	 */
	public void setIntervals(List intervals) {
		this.intervals = intervals;
	}

	/**
	 * Writes one MeterStyle element holding the attributes and child styles, followed by the
	 * hot-area model when present.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writerAttr(writer);
		if(hotAreaColor != null){
			this.hotAreaColor.writeXML(writer);
		}
		writer.end();
	}

	protected void writerAttr(XMLPrintWriter writer) {
		// dialShape is written as its number, which chartXMLType reads back through
		// String.valueOf.
		writer.startTAG("Attr")
				.attr("meterAngle", meterAngle)
				.attr("maxArrowAngle", maxArrowAngle)
				.attr("units", getUnits())
				.attr("order", order)
				.attr("designType", designType)
				.attr("tickLabelsVisible", tickLabelsVisible)
				.attr("dialShape", dialShape)
				.attr("isShowTitle", isShowTitle)
				.attr("meterType",meterType);
		// Formulas are written as their toString text and reread by readXML into new Formula
		// objects.
		if (startValue != null) {
			writer.attr("startValue", startValue.toString());
		}
		if (getEndValue() != null) {
			writer.attr("endValue",getEndValue().toString());
		}
		if (getTickSize() != null) {
			writer.attr("tickSize",getTickSize().toString());
		}
		writer.end();
		// The title style is written under TextAttr's own tag, which readXML matches as
		// "TextAttr". The value and unit styles are wrapped in their own tags so they can be told
		// apart on reading.
		if(titleTextAttr != null) {
			titleTextAttr.writeXML(writer);
		}
		if(valueTextAttr != null) {
			writer.startTAG("valueTextAttr");
			valueTextAttr.writeXML(writer);
			writer.end();
		}
		if(unitTextAttr != null) {
			writer.startTAG("unitTextAttr");
			unitTextAttr.writeXML(writer);
			writer.end();
		}
		// The IntervalList element is left out when there are no intervals, so readInterval does
		// not run on reading and the list keeps its current contents.
		if (intervals != null && intervals.size() > 0) {
			writer.startTAG("IntervalList");
			int size = intervals.size();
			for (int i = 0; i < size; i++) {
				MeterInterval newInterval = (MeterInterval) intervals.get(i);
				newInterval.writeXML(writer);
			}
			writer.end();
		}
	}

	public void readXML(XMLableReader reader) {
		// Called for each child element; the tag name picks which part of the state is replaced.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Attr".equals(tagName)) {
				setOrder(reader.getAttrAsInt("order", AUTO));
				setDesignTyle(reader.getAttrAsInt("designType", AUTO));
				setMeterAngle(reader.getAttrAsInt("meterAngle", PIE));
				setMaxArrowAngle(reader.getAttrAsInt("maxArrowAngle", PIE));
				// Missing formula attributes default to "0", "400" and "50".
				setStartValue(new Formula(reader.getAttrAsString("startValue", "0")));
				setEndValue(new Formula(reader.getAttrAsString("endValue", "400")));
				setTickSize(new Formula(reader.getAttrAsString("tickSize", "50")));
				this.isShowTitle = reader.getAttrAsBoolean("isShowTitle", true);
				this.meterType = reader.getAttrAsInt("meterType", METER_NORMAL);
				String tmpVal;
				if ((tmpVal = reader.getAttrAsString("units", null)) != null) {
					setUnits(tmpVal);
				}
				setTickLabelsVisible(reader.getAttrAsBoolean("tickLabelsVisible",
						true));

				// dialShape is read after meterAngle, and that order matters. A PIE shape whose
				// angle is not 180 becomes CUSTOMSHAPE, for example PIE with meterAngle 270. A
				// CIRCLE shape with another angle becomes CUSTOMSHAPE, and its angle is forced to
				// 360.
				if ((tmpVal = reader.getAttrAsString("dialShape", null)) != null) {
					dialShape = chartXMLType(tmpVal);
					if (dialShape == PIE && meterAngle != PIE) {
						dialShape = CUSTOMSHAPE;
					}
					if (dialShape == CIRCLE && meterAngle != CIRCLE) {
						dialShape = CUSTOMSHAPE;
						meterAngle = CIRCLE;
					}
				}
			} else if ("TextAttr".equals(tagName)) {
				// Each style tag replaces the whole TextAttr with a freshly read one.
				titleTextAttr = (TextAttr) reader.readXMLObject(new TextAttr());
			} else if ("valueTextAttr".equals(tagName)) {
				valueTextAttr = (TextAttr) reader.readXMLObject(new TextAttr());
			} else if ("unitTextAttr".equals(tagName)) {
				unitTextAttr = (TextAttr) reader.readXMLObject(new TextAttr());
			} else if ("IntervalList".equals(tagName)) {
				readInterval(reader);
			} else if (ComparatorUtils.equals(tagName, "MapHotAreaColor")) {
				// The hot-area element's content is read through a nested reader, and the
				// MapHotAreaColor it builds replaces the current model.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						hotAreaColor = (MapHotAreaColor) reader.readXMLObject(new MapHotAreaColor());
					}
				});
			}
		}
	}

	private void readInterval(XMLableReader reader) {
		// Clearing first makes reading replace the intervals rather than add to them; only
		// children tagged MeterInterval are kept.
		this.intervals.clear();

		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && "MeterInterval".equals(reader.getTagName())) {
					intervals.add(reader.readXMLObject(new MeterInterval()));
				}
			}
		});
	}

	/**
	 * Accepts either the name or the number of a shape, so "CIRCLE" and "360" both give CIRCLE.
	 * Any other text falls back to PIE.
	 */
	private int chartXMLType(String tmpVal) {
		int ds = PIE;
		if ("PIE270".equals(tmpVal) || String.valueOf(PIE270).equals(tmpVal)) {
			ds = PIE270;
		} else if ("CustomShape".equals(tmpVal) || String.valueOf(CUSTOMSHAPE).equals(tmpVal)) {
			ds = CUSTOMSHAPE;
		} else if ("CIRCLE".equals(tmpVal) || String.valueOf(CIRCLE).equals(tmpVal)) {
			ds = CIRCLE;
		} else if ("PIE".equals(tmpVal) || String.valueOf(PIE).equals(tmpVal)) {
			ds = PIE;
		}

		return ds;
	}

	/**
	 * 克隆
	 * @return  克隆的对象
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly. The code below swaps in copies of each mutable
		// member, so the clone shares no formulas, styles, format, intervals or hot-area model
		// with this object.
		MeterStyle cloned = (MeterStyle) super.clone();

		if (startValue != null) {
			cloned.startValue = (Formula) startValue.clone();
		}
		if (endValue != null) {
			cloned.endValue = (Formula) endValue.clone();
		}
		if (tickSize != null) {
			cloned.tickSize = (Formula) tickSize.clone();
		}
		cloned.meterType = meterType;
		cloned.isShowTitle = isShowTitle;
		if(titleTextAttr != null) {
			cloned.titleTextAttr = (TextAttr) titleTextAttr.clone();
		}
		if(unitTextAttr != null) {
			cloned.unitTextAttr = (TextAttr) unitTextAttr.clone();
		}
		if(valueTextAttr != null) {
			cloned.valueTextAttr = (TextAttr) valueTextAttr.clone();
		}
		if (unitFormat != null) {
  			cloned.unitFormat = (Format) unitFormat.clone();
  		}
		// A new list is built from clones of each interval. A null list stays null in the clone
		// because super.clone copied the reference.
		if (intervals != null) {
			List list = new ArrayList();
			for (int i = 0; i < getIntervalCount(); i++) {
				list.add(getInterval(i).clone());
			}
			cloned.setIntervals(list);
		}
		if(hotAreaColor != null){
			cloned.hotAreaColor = (MapHotAreaColor) hotAreaColor.clone();
		}

		return cloned;
	}

	/**
	 * 相等
	 * @param ob 判断对象
	 * @return 是否相等
	 */
	public boolean equals(Object ob) {
		// Requires the exact same class, so a subclass never equals a base MeterStyle. Intervals
		// are compared as lists, so the same bands in another order are not equal.
		return ob instanceof MeterStyle
				&& ComparatorUtils.equals(ob.getClass().getName(),
						this.getClass().getName())
				&& ComparatorUtils.equals(((MeterStyle) ob).endValue, endValue)
				&& ComparatorUtils.equals(((MeterStyle) ob).tickSize, tickSize)
				&& ((MeterStyle) ob).dialShape == dialShape
				&& ((MeterStyle) ob).maxArrowAngle == maxArrowAngle
				&& ((MeterStyle) ob).meterAngle == meterAngle
				&& ComparatorUtils.equals(((MeterStyle) ob).units, units)
				&& ComparatorUtils.equals(((MeterStyle) ob).unitFormat,
						unitFormat)
				&& ComparatorUtils.equals(((MeterStyle) ob).intervals, intervals)
				&& ComparatorUtils.equals(((MeterStyle) ob).titleTextAttr, titleTextAttr)
				&& ComparatorUtils.equals(((MeterStyle) ob).unitTextAttr, unitTextAttr)
				&& ComparatorUtils.equals(((MeterStyle) ob).valueTextAttr, valueTextAttr)
				&& ((MeterStyle) ob).tickLabelsVisible == tickLabelsVisible
				&& ComparatorUtils.equals(((MeterStyle) ob).startValue,
						startValue) && ((MeterStyle) ob).order == order
				&& ((MeterStyle) ob).designType == designType
				&& ComparatorUtils.equals(((MeterStyle) ob).hotAreaColor, hotAreaColor)
				&& ((MeterStyle) ob).meterType == meterType
				&& ((MeterStyle) ob).isShowTitle == isShowTitle;
	}



	public JSONObject toJSONObject(Repository repo) throws JSONException {
		JSONObject js = new JSONObject();
	    // Formulas are sent as numbers. With org.json, a null from formula2Number means the key is
	    // absent rather than sent as null.
	    js.put("startValue", ChartBaseUtils.formula2Number(startValue));
		js.put("endValue", ChartBaseUtils.formula2Number(endValue));
		js.put("tickSize", ChartBaseUtils.formula2Number(tickSize));
		js.put("meterAngle", meterAngle);
		js.put("maxArrowAngle", maxArrowAngle);
		js.put("dialShape", dialShape);
		js.put("tickLabelsVisible", tickLabelsVisible);
		js.put("units", units);
		js.put("order", order);
		js.put("designType", getDesignType());
		js.put("meterType", meterType);
		js.put("isShowTitle", isShowTitle);
		if (unitFormat != null) {
  			js.put("unitFormat", ChartBaseUtils.format2JS(unitFormat, repo));
		}
		// These three calls assume all three text styles are non-null.
		js.put("titleTextAttr", titleTextAttr.toJSONObject());
		js.put("valueTextAttr", valueTextAttr.toJSONObject());
		js.put("unitTextAttr", unitTextAttr.toJSONObject());
		// With no hot-area model and no intervals, three zero placeholder intervals are added
		// before serialising. This changes this object's state as a side effect of building JSON.
		if(this.hotAreaColor == null && getIntervalCount() == 0){
			this.doCompa();
		}

		// Intervals go out as an array in list order, each through its own toJSONObject.
		if (intervals != null && intervals.size() > 0) {
			List jsList = new ArrayList();
			for (int i = 0; i < intervals.size(); i++) {
				jsList.add(getInterval(i).toJSONObject());
			}
			js.put("intervals", jsList.toArray());
		}

		return js;
	}
	
	//传给前台hotAreaColor数据定制化,仪表盘阈值不存在时需要定制
	private void doCompa() {
		// The list is cleared first so exactly three intervals remain, each running from 0 to 0
		// with the localized default label.
		this.clearAllInterval();
		//一般仪表盘有3个阈值
		for (int i = 0; i< 3 ; i++) {
			MeterInterval meterInterval = new MeterInterval(
				Inter.getLocText("Chart_Meter_Field"),
				new Formula("0"),
				new Formula("0"));
			this.addInterval(meterInterval);
		}
	}

	/**
	 * 处理公式，把src对应的result传到val中
	 * @param calculator 计算器
	 */
	public void dealFormula(Calculator calculator) {
		// Evaluates each non-null formula with the calculator through Utils.dealFormulaValue, then
		// lets every interval evaluate its own.
		if (startValue != null) {
			Utils.dealFormulaValue(startValue, calculator);
		}
		if (endValue != null) {
			Utils.dealFormulaValue(endValue, calculator);
		}
		if (tickSize != null) {
			Utils.dealFormulaValue(tickSize, calculator);
		}
		
		int len = getIntervalCount();
		MeterInterval meterInterval;
		for (int i = 0; i < len; i++) {
			meterInterval = getInterval(i);
			meterInterval.dealFormula(calculator);
		}
	}
	
	/**
	 * 构建Formula的执行顺序列表
	 * @param list          Formula执行顺序列表
	 * @param calculator    计算器
	 */
	public void buidExecuteSequenceList(List list, Calculator calculator){
		// Adds the formulas to the execution list in the same order as dealFormula: start, end,
		// tick size, then each interval.
		if (startValue != null) {
			GeneralUtils.dealBuidExecuteSequence(startValue, list, calculator);
		}
		if (endValue != null) {
			GeneralUtils.dealBuidExecuteSequence(endValue, list, calculator);
		}
		if (tickSize != null) {
			GeneralUtils.dealBuidExecuteSequence(tickSize, list, calculator);
		}
		int len = getIntervalCount();
		MeterInterval meterInterval;
		for (int i = 0; i < len; i++) {
			meterInterval = getInterval(i);
			meterInterval.buidExecuteSequenceList(list, calculator);
		}
	}
	
	/**
	 * 获得重新修改过单元格的字符串
	 * @param mod  单元格修改器
	 */
	public void modFormulaString(MOD_COLUMN_ROW mod) {
		// Rewrites the cell references in each formula with the given modifier, then does the same
		// in every interval.
		if (startValue != null) {
			startValue.modColumnRow(mod);
		}
		if (endValue != null) {
			endValue.modColumnRow(mod);
		}
		if (tickSize != null) {
			tickSize.modColumnRow(mod);
		}
		int len = getIntervalCount();
		MeterInterval interval;
		for (int i = 0; i < len; i++) {
			interval = getInterval(i);
			interval.modFormulaString(mod);
		}
	}
	
	/**
	 * 获取仪表盘样式类型
	 * @return 返回仪表盘样式类型
	 */
	public String getMeterStyleType(){
		// Reports the XML tag name as the style type.
		return XML_TAG;
	}
	/**
	 * 获取表盘中值的字体样式
	 * @return 值文字属性
	 */
	public TextAttr getValueTextAttr(){
		return this.valueTextAttr;
	}
	/**
	 * 设置显示值域字体样式
	 * @param attr 文字样式
	 */
	public void setValueTextAttr(TextAttr attr){
		this.valueTextAttr = attr;
	}
	/**
	 * 设置仪表盘中单位的字体样式
	 * @param attr 单位样式
	 */
	public void setUnitTextAttr(TextAttr attr){
		this.unitTextAttr = attr;
	}
	/**
	 * 获取表盘中单位字体样式
	 * @return 单位属性
	 */
	public TextAttr getUnitTextAttr(){
		return this.unitTextAttr;
	}

	/**
	 * 显示表盘名字.
	 */
	public void setShowCateName(boolean isShow) {
		// Sets the same flag as isShowTitle, which is written as the isShowTitle attribute.
		this.isShowTitle = isShow;
	}

	/**
	 * 返回是否显示表盘名字.
	 * @return 是否显示
	 */
	public boolean isShowCateName() {
		return this.isShowTitle;
	}
}
