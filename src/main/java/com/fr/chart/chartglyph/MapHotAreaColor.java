/*
 * Holds the colour bands of a map heat legend and maps data values to band colours. In AUTO mode,
 * refreshMinMax stores the data range and initColor rebuilds the band list from mainColor and
 * areaNumber. In CUSTOM mode, the user-supplied AreaColor list is kept and only the range is
 * widened. Lookups, labels, JSON, XML and clone all read the same areaColorList, so rebuilding or
 * clearing it changes every one of them.
 */
package com.fr.chart.chartglyph;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.background.AreaColor;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MapHotAreaColor implements XMLable {
	private static final long serialVersionUID = 1532455023184207954L;
	public static final String XML_TAG = "MapHotAreaColor";
	private static final double TEN = 10.0;
	private static final double FOUR = 4.0;
	private static final double BASEVALUE = 0.4D;

	public static final int AUTO = 0;
	public static final int CUSTOM = 1;

	private double maxValue = 100;

	private double minValue = 0;

	private Color mainColor = Color.blue;

	private List areaColorList = new ArrayList();

	private int areaNumber = 5; 

	/**
	 * Starts as AUTO (0); CUSTOM is 1.
	 */
	private int useType = 0;

	/**
	 * 自动分块时直接刷新最大值和最小值，自定义时依据颜色列表扩展范围
	 */
	public void refreshMinMax(double minValue, double maxValue){
		// In CUSTOM mode the band count follows the list size. The range only widens from the
		// current min and max, so it never shrinks to fit the bands.
		if(useType == AUTO){
			this.minValue = minValue;
			this.maxValue = maxValue;
		} else {
			int size = areaColorList.size();
			areaNumber = size;
			for(int i = 0; i < size; i++){
				AreaColor areaColor = (AreaColor)areaColorList.get(i);
				this.minValue = Math.min(this.minValue, areaColor.getMin());
				this.maxValue = Math.max(this.maxValue, areaColor.getMax());
			}		
		}
	}

	/**
	 * 获得分成几块
	 */
	public int getAreaNumber(){
		return areaNumber;
	}

	/**
	 * 清除颜色内容
	 */
	public void clearColor(){
		areaColorList.clear();
	}

	/**
	 * 添加数据
	 */
	public void addAreaColor(AreaColor areaColor){
		areaColorList.add(areaColor);
	}

	/**
	 * 初始化自动分割的map颜色
	 */
	public Color[] initColor(){
		// The AUTO branch discards the current list and rebuilds it from scratch. The CUSTOM
		// branch leaves the list untouched and just reports its colours in list order.
		if(useType == AUTO){
			clearColor();
			Color[] colorArray = ChartBaseUtils.createColorsWithAlpha(getMainColor(), areaNumber);
			
			double tmpMin = minValue;
			// Building from Double.toString keeps the short decimal form, not the binary expansion
			// of the double.
			BigDecimal increValue = new BigDecimal(Double.toString(maxValue - minValue));
			double order = AxisHelper.getMoveInt(increValue);
			
			// The lower bound is truncated toward zero. For order 0 or below, it keeps 1 - order
			// decimals. Above 0, it drops to a multiple of 10^order.
			if(order <= 0) {
				BigDecimal min = new BigDecimal(Double.toString(tmpMin));
				min = min.setScale(1 - (int)order, BigDecimal.ROUND_DOWN);
				tmpMin = min.doubleValue();
			} else {
				int orderNum = (int)Math.pow(TEN, order);
				tmpMin = (int)(minValue / orderNum) * orderNum;
			}    
			
			// The step is areaNumber/10 of one order unit. Example with order 1, areaNumber 5, min
			// 3, max 87: tmpMin is 0 and base is 5. The gap grows to 85, the first value at least
			// the range of 84, giving bd 17. Because 0 + 85 < 87, the second loop raises the gap
			// to 90, so bd becomes 18.
			BigDecimal base = new BigDecimal(Double.toString((areaNumber / TEN) * Math.pow(TEN, order)));
			BigDecimal gap = new BigDecimal(Double.toString(0));
			while(gap.doubleValue() < increValue.doubleValue()) {
				gap = gap.add(base);
			}
			double bd = gap.doubleValue() / areaNumber;
			// The truncated tmpMin can sit below minValue, so a gap covering the raw range may
			// still stop short of maxValue. This loop widens it until it reaches maxValue.
			while(tmpMin + bd * areaNumber < maxValue) {
				gap = gap.add(base);
				bd = gap.doubleValue() / areaNumber;
			}
			bd = gap.doubleValue() / areaNumber;
			
			// Bands are stored highest first. Index 0 spans the top bd-wide slice and takes
			// colorArray[0]. In the example above, the bands run 72–90, 54–72, and so on down to
			// 0–18.
			for(int i = 0; i < areaNumber; i++){
				AreaColor tmp = new AreaColor(tmpMin + bd * (areaNumber - i - 1), tmpMin + bd * (areaNumber - i), colorArray[i]);
				areaColorList.add(i, tmp);
			}
			return colorArray;
		} else {
			int size = areaColorList.size();
			Color[] colors = new Color[size];
			for(int i = 0; i < size; i++){
				AreaColor areaColor = (AreaColor)areaColorList.get(i);
				colors[i] = areaColor.getAreaColor();
			}			
			return colors;
		}
	}
	
	/**
	 * 自定义时得到各分块的边界值
	 */
	public double[] initValues(){
		if(useType == CUSTOM){
			int size = areaColorList.size();
			// One more slot than bands is needed so the array can hold every boundary. Each band
			// writes its upper bound at i and its lower bound at i+1. The next band's upper bound
			// then overwrites that lower bound, so the result runs high to low if the bands are
			// ordered and contiguous. An empty list yields a single 0.
			double[] vlaues = new double[size + 1];
			for(int i = 0; i < size; i++){
				AreaColor areaColor = (AreaColor)areaColorList.get(i);
				vlaues[i] = Math.max(areaColor.getMin(), areaColor.getMax());
				vlaues[i + 1] = Math.min(areaColor.getMin(), areaColor.getMax());
			}
			return vlaues;
		} else {
			return new double[0];
		}
	}

	/**
	 * 地图的颜色是默认还是自定义了
	 */
	public void setUseType(int useType){
		this.useType = useType;
	}

	/**
	 * 得到是默认还是自定义
	 */
	public int getUseType(){
		return this.useType;
	}

	/**
	 * 设置默认颜色
	 */
	public void setMainColor(Color mainColor){
		this.mainColor = mainColor;
	}

	/**
	 * 得到默认颜色
	 */
	public Color getMainColor(){
		return mainColor;
	}

	/**
	 * 得到颜色列表
	 */
	public List getAreaColorList(){
		return this.areaColorList;
	}

	/**
	 * 设置areaNumber
	 */
	public void setAreaNumber(int areaNumber){
		this.areaNumber = areaNumber;
	}

	/**
	 * Is true when every bound is a whole number, including when the list is empty.
	 */
	private boolean isUseChartFormat(){
		boolean useChartFormat = true;
		for(int i = 0; i < areaColorList.size(); i++){
			AreaColor areaColor = (AreaColor)areaColorList.get(i);
			if(areaColor.getMin() != (int)areaColor.getMin() || areaColor.getMax() != (int)areaColor.getMax()){
				useChartFormat = false;
				break;
			}
		}
		return useChartFormat;
	}

	public String getLabelWithInt(int index){
		AreaColor areaColor = (AreaColor)areaColorList.get(index);
		boolean isUseChartFormat = isUseChartFormat();
		String min = "";
		String max = "";
		// Bounds may be stored in either order, so the label always shows the smaller one first,
		// joined by "--".
		double maxValue = Math.max(areaColor.getMax(), areaColor.getMin());
		double minValue = Math.min(areaColor.getMax(), areaColor.getMin());

		if(isUseChartFormat){
			min = ChartBaseUtils.generalFormat(minValue);
			max = ChartBaseUtils.generalFormat(maxValue);
		} else {
			// Non-integer bounds show at most two decimals.
			DecimalFormat format = new CoreDecimalFormat(new DecimalFormat(), "#.##");
			min = format.format(minValue);
			max = format.format(maxValue);
		}
		return min + "--" + max;
	}

	/**
	 * 获得值所在的颜色的索引
	 */
	public int getColorsIndex(double value){
		// Ranges are inclusive, and the first match wins. A value on a shared boundary goes to the
		// earlier band, and a value outside every band also yields 0.
		int index = 0;
		for(int i = 0; i < areaColorList.size(); i++){
			AreaColor areaColor = (AreaColor)areaColorList.get(i);
			double minValue = Math.min(areaColor.getMin(), areaColor.getMax());
			double maxValue = Math.max(areaColor.getMin(), areaColor.getMax());
			if(minValue <= value && value <= maxValue){
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 依据value获得色值
	 */
	public Color getColorWithValue(double value){
		// Values outside every band, or an empty list, fall back to white.
		Color color = Color.white;
		int length = areaColorList.size();
		for(int i = 0; i < length; i++){
			AreaColor areaColor = (AreaColor)areaColorList.get(i);
			double minValue = Math.min(areaColor.getMin(), areaColor.getMax());
			double maxValue = Math.max(areaColor.getMin(), areaColor.getMax());
			if(minValue <= value && value <= maxValue){
				color = areaColor.getAreaColor();
				break;
			}
		}
		return color;
	}
	
	public JSONObject toJSONObject() throws JSONException {
		// Only the bands are serialized; the range, mode, count and main colour are not included.
		JSONObject js = new JSONObject();

		Object[] colors = new Object[areaColorList.size()];
		for(int i = 0; i < areaColorList.size(); i++){
			colors[i] = ((AreaColor)areaColorList.get(i)).toJSONObject();
		}
		js.put("areaColors", colors);

		return js;
	}
	
	/**
	 * 读取xml.
	 * @param reader xml读取器.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Each missing attribute falls back to the same value the field starts with.
			if (ComparatorUtils.equals("MC_Attr", tagName)) {
				minValue = reader.getAttrAsDouble("minValue", 0);
				maxValue = reader.getAttrAsDouble("maxValue", 100);
				useType = reader.getAttrAsInt("useType", 0);
				areaNumber = reader.getAttrAsInt("areaNumber", 5);
				mainColor = reader.getAttrAsColor("mainColor", Color.blue);
			} else if (ComparatorUtils.equals("ColorList", tagName)) {
				reader.readXMLObject(new XMLReadable() {
					/**
					 * 读取颜色列表.
					 * @param reader xml读取器.
					 */
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							if (ComparatorUtils.equals(reader.getTagName(), "AreaColor")) {
								// Bands are appended, so reading into an object that already has
								// bands adds to them rather than replacing them.
								addAreaColor((AreaColor)reader.readXMLObject(new AreaColor()));
							}															
						}
					}
				});
			}
		}
	}

	/**
	 * write xml
	 * @param writer xml写入器
	 */
	public void writeXML(XMLPrintWriter writer){
		writer.startTAG(XML_TAG);

		writer.startTAG("MC_Attr")
					.attr("minValue", minValue)
					.attr("maxValue", maxValue)
					.attr("useType", useType)
					.attr("areaNumber", areaNumber);
		// The colour is stored as its packed RGB int and is left out entirely when null.
		if (mainColor != null) {
			writer.attr("mainColor", mainColor.getRGB());
		}
		writer.end();

		// An empty band list writes no ColorList element at all.
		if(areaColorList.size() > 0){
			writer.startTAG("ColorList");
			for(int i = 0; i < areaColorList.size(); i++){
				AreaColor areaColor = (AreaColor)areaColorList.get(i);
				areaColor.writeXML(writer);
			}

			writer.end();
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException{
		MapHotAreaColor cloned = (MapHotAreaColor)super.clone();
		// super.clone shares the list reference, so the copy gets its own list before cloned bands
		// are added. Without this, both objects would edit the same list.
		cloned.areaColorList = new ArrayList();
		cloned.clearColor();
		if(!this.areaColorList.isEmpty()){
			for(int i = 0; i < this.areaColorList.size(); i++){
				AreaColor clonedColor = (AreaColor)this.areaColorList.get(i);
				cloned.addAreaColor((AreaColor)clonedColor.clone());
			}
		}
		return cloned;
	}

	/**
	 * 判断两对象是否相等
	 * @param ob 所要比较的对象
	 * @return 相等则返回true，不相等则返回false
	 */
	public boolean equals (Object ob){
		if (!(ob instanceof MapHotAreaColor)) return false;
		MapHotAreaColor com1 = (MapHotAreaColor)ob;

		if(this.areaColorList.size() != com1.areaColorList.size()) return false;
		int size = areaColorList.size();
		for(int i = 0; i < size; i++){
			if(!ComparatorUtils.equals(this.areaColorList.get(i), com1.getAreaColorList().get(i))){
				return false;
			}
		}
		// minValue and maxValue are not part of equality, and bands must match in the same order.
		return this.useType == com1.useType && this.areaNumber == com1.areaNumber && ComparatorUtils.equals(this.mainColor, com1.mainColor);
	}
}
