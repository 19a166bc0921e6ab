/*
 * Describes one alert line on a chart: a formula giving its value, plus line colour, style and
 * alpha, label text, font and position, and a display name. The formula joins the calculation flow
 * through dealFormula, dependence and buidExecuteSequenceList and is shifted by modFormulaString
 * when cells move; each of these does nothing when the formula is null. readXML is called once per
 * child element: Attr carries the scalar settings and formula text, while colour, line style and
 * font come from their own elements, and an older AttrLine element is still accepted. writeXML
 * emits the same elements, and clone deep-copies each object member.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLine;
import com.fr.chart.base.AttrLineStyle;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.List;

/**
 * 图表报警值
 */

public class ChartAlertValue implements XMLable {
	private static final long serialVersionUID = -4932357846358003761L;
	public static final String XML_TAG = "ChartAlertValue";

    /**
     * 报警值公式
     */
    private Formula alertValueFormula = new Formula();
    //报警线的颜色
    private AttrColor alertLineColor = new AttrColor(Color.red);
    //报警线的style
    private AttrLineStyle alertLineStyle = new AttrLineStyle(1);
    //透明度0~1
    private float alertLineAlpha = 1f;
    //label内容
    private String alertContent = Inter.getLocText("ChartF_Alert");
    //label的字体
    private FRFont alertFont = FRFont.getInstance();
    //报警线label的位置
    private int alertPosition = 4;
    //命名的alert，代表选择框中的名字
    private String alertNameInPaneSelect = "";

    public ChartAlertValue() {
    }

    /**
     * The formula is stored as given, so passing null leaves the alert without a value formula.
     */
    public ChartAlertValue(Formula formula) {
        this.alertValueFormula = formula;
    }

    /**
     * 设置警戒值公式
     *
     * @param formula 公式
     */
    public void setAlertValueFormula(Formula formula) {
        this.alertValueFormula = formula;
    }

    /**
     * 返回警戒值公式
     *
     * @return 警戒值公式
     */
    public Formula getAlertValueFormula() {
        return alertValueFormula;
    }

    /**
     * 设置警报位置
     *
     * @param alertPosition 警报位置
     */
    public void setAlertPosition(int alertPosition) {
        this.alertPosition = alertPosition;
    }

    /**
     * 返回警报位置
     *
     * @return 警报位置
     */
    public int getAlertPosition() {
        return alertPosition;
    }

    /**
     * 设置警戒内容
     *
     * @param alertContent 警戒内容
     */
    public void setAlertContent(String alertContent) {
        this.alertContent = alertContent;
    }

    /**
     * 返回警戒内容
     *
     * @return 警戒内容
     */
    public String getAlertContent() {
        return alertContent;
    }


    /**
     * 设置警戒值线的颜色
     *
     * @param lineColor 警戒值线的颜色
     */
    public void setLineColor(AttrColor lineColor) {
        this.alertLineColor = lineColor;
    }

    /**
     * 返回警戒值线的颜色
     *
     * @return 警戒值线的颜色
     */
    public AttrColor getLineColor() {
        return this.alertLineColor;
    }

    /**
     * 设置报警线的样式
     *
     * @param lineStyle 报警线的样式
     */
    public void setLineStyle(AttrLineStyle lineStyle) {
        this.alertLineStyle = lineStyle;
    }

    /**
     * 返回警报线的样式
     *
     * @return 警报线的样式
     */
    public AttrLineStyle getLineStyle() {
        return this.alertLineStyle;
    }

    /**
     * 设置报警线Label的字体
     *
     * @param alertFont 报警线Label的字体
     */
    public void setAlertFont(FRFont alertFont) {
        this.alertFont = alertFont;
    }

    /**
     * 返回报警线Label的字体
     *
     * @return 报警线Label的字体
     */
    public FRFont getAlertFont() {
        return this.alertFont;
    }

    /**
     * 设置透明度
     *
     * @param alertLineAlpha 透明度
     */
    public void setAlertLineAlpha(float alertLineAlpha) {
        this.alertLineAlpha = alertLineAlpha;
    }

    /**
     * 返回透明度
     *
     * @return 透明度
     */
    public float getAlertLineAlpha() {
        return alertLineAlpha;
    }

    /**
     * 设置PlotPane 显示的名字
     *
     * @param name 名字
     */
    public void setAlertPaneSelectName(String name) {
        this.alertNameInPaneSelect = name;
    }

    /**
     * 返回PlotPane 显示的名字
     *
     * @return 名字
     */
    public String getAlertPaneSelectName() {
        return this.alertNameInPaneSelect;
    }

      /**
     * 采用计算器对报警值公式进行计算
     *
     * @param calculator 计算器
     */
    public void dealFormula(Calculator calculator) {
        if (this.alertValueFormula != null) {
            // Evaluation is left to Utils.dealFormulaValue with the given calculator.
            Utils.dealFormulaValue(this.alertValueFormula, calculator);
        }
    }

    
	/**
     * 依赖
     * 
     * @param ca 计算器
     * @return 报警值公式的依赖
     */
    public String[] dependence(CalculatorProvider ca) {
    	if (this.alertValueFormula != null) {
    		return this.alertValueFormula.dependence(ca);
        } 
    	
    	// Returns an empty array rather than null when there is no formula, so callers can iterate
    	// the result directly.
    	return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * 将计算公式的计算步骤按先后顺序放入List中
     *
     * @param list       表达式List
     * @param calculator 表达式计算器
     */
    public void buidExecuteSequenceList(List list, Calculator calculator) {
        if (this.alertValueFormula != null) {
            // Appends the formula's execution steps to the shared list, letting it be ordered with
            // the rest of the chart's formulas.
            GeneralUtils.dealBuidExecuteSequence(this.alertValueFormula, list, calculator);
        }
    }

    /**
     * 更新公式
     *
     * @param mod M_C_R
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        if (this.alertValueFormula != null) {
            // Shifts the formula's cell references by the moved rows and columns.
            this.alertValueFormula.modColumnRow(mod);
        }
    }

    /**
     * 是否相等
     *
     * @param ob 相等的对象
     * @return 若相等则返回true 否则返回false
     */
    public boolean equals(Object ob) {
        // Compares all eight settings; alpha is compared with exact float equality.
        return (ob instanceof ChartAlertValue)
                && ComparatorUtils.equals(((ChartAlertValue) ob).getLineColor(), this.alertLineColor)
                && ComparatorUtils.equals(((ChartAlertValue) ob).getLineStyle(), this.alertLineStyle)
                && ComparatorUtils.equals(((ChartAlertValue) ob).getAlertValueFormula(), this.alertValueFormula)
                && ComparatorUtils.equals(((ChartAlertValue) ob).getAlertPaneSelectName(), this.alertNameInPaneSelect)
                && ((ChartAlertValue) ob).getAlertPosition() == this.alertPosition
                && ComparatorUtils.equals(((ChartAlertValue) ob).getAlertContent(), this.alertContent)
                && ComparatorUtils.equals(((ChartAlertValue) ob).getAlertFont(), this.alertFont)
                && ((ChartAlertValue) ob).alertLineAlpha == this.alertLineAlpha;
    }

    /**
     * 从XML文件中读取Alert.
     *
     * @param reader XML文件读取流
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Attr")) {
                // Missing attributes fall back to: name "", an empty formula, the localized alert
                // text, position 2 and alpha 1; a missing formula thus becomes an empty Formula,
                // never null.
                setAlertPaneSelectName(reader.getAttrAsString("name", ""));
                setAlertValueFormula(new Formula(reader.getAttrAsString("formula", "")));
                setAlertContent(reader.getAttrAsString("alertContent", Inter.getLocText("ChartF_Alert")));
                setAlertPosition(reader.getAttrAsInt("alertPosition", 2));
                setAlertLineAlpha(reader.getAttrAsFloat("alertLineAlpha", 1F));
            } else if (tagName.equals("AttrLine")) {//旧版的线属性
                // Older files store colour and style inside one AttrLine; both are converted, and
                // a later AttrColor or AttrLineStyle element would overwrite them.
                AttrLine oldAttrLine = (AttrLine) reader.readXMLObject(new AttrLine());
                this.alertLineColor = new AttrColor(oldAttrLine.getSeriesLineColor());
                this.alertLineStyle = new AttrLineStyle(oldAttrLine.getSeriesLineStyle());
            } else if (tagName.equals("FRFont")) {
                this.alertFont = BaseXMLUtils.readFRFont(reader);
            } else if (tagName.equals("AttrColor")) {
                this.alertLineColor = (AttrColor) reader.readXMLObject(new AttrColor());
            } else if (tagName.equals("AttrLineStyle")) {
                this.alertLineStyle = (AttrLineStyle) reader.readXMLObject(new AttrLineStyle());
            }
        }
    }

    /**
     * 写入XML
     */
    public void writeXML(XMLPrintWriter writer) {
        // Attr is written first, then colour, line style and font as separate elements, matching
        // the tags readXML handles.
        writer.startTAG("ChartAlertValue");
        writer.startTAG("Attr");
        writer.attr("name", this.alertNameInPaneSelect)
                .attr("alertPosition", this.alertPosition)
                .attr("alertLineAlpha", this.alertLineAlpha)
                .attr("alertContent", this.alertContent);
        if (this.alertValueFormula != null) {
            // The formula attribute is omitted when there is no formula; readXML then creates an
            // empty Formula.
            writer.attr("formula", this.alertValueFormula.toString());
        }
        writer.end();
        if (getLineColor() != null) {
            getLineColor().writeXML(writer);
        }
        if (getLineStyle() != null) {
            getLineStyle().writeXML(writer);
        }
        if (this.alertFont != null) {
            BaseXMLUtils.writeFRFont(writer, this.alertFont);
        }
        writer.end();
    }

    /**
     * 克隆
     *
     * @return 克隆的对象.
     * @throws CloneNotSupportedException 不支持克隆异常
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so formula, line style, colour and font are each
        // replaced by a clone to keep the copy independent.
        ChartAlertValue alertValue = (ChartAlertValue) super.clone();
        if (this.alertValueFormula != null) {
            alertValue.setAlertValueFormula((Formula) this.alertValueFormula.clone());
        }
        if (getLineStyle() != null) {
            alertValue.setLineStyle((AttrLineStyle) getLineStyle().clone());
        }
        if (getLineColor() != null) {
            alertValue.setLineColor((AttrColor) getLineColor().clone());
        }
        if (alertFont != null) {
            alertValue.setAlertFont((FRFont) this.alertFont.clone());
        }
        return alertValue;
    }
}
