/*
 * Describes one labelled band of a meter's dial, with begin and end formulas and a fill color.
 * Calculation code first registers the formulas through buidExecuteSequenceList, then evaluates
 * them through dealFormula. The result getters then turn them into numbers, which Meter clamps to
 * its range. modFormulaString moves cell references when columns or rows change. The band is
 * stored as a MeterInterval element wrapping an Attr child, and it is sent to the client with its
 * evaluated numbers.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.util.List;

/**
 * A band of a meter's dial, from a begin value to an end value (each a formula), drawn in its
 * color.
 */
public class MeterInterval implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "MeterInterval";

    /**
     * The defaults give an unlabelled white band from 0 to 0.
     */
    private String label = "";
    private Formula beginValue = new Formula("0");
    private Formula endValue = new Formula("0");
    private Color backgroundColor = Color.WHITE;

    public MeterInterval() {
    }

    public MeterInterval(String label, Formula beginValue, Formula endValue) {
        this.label = label;
        this.beginValue = beginValue;
        this.endValue = endValue;
    }

    public void setBeginValue(Formula beginValue) {
        this.beginValue = beginValue;
    }

    public void setEndValue(Formula endValue) {
        this.endValue = endValue;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * The begin value; 0 when its formula gives no number.
     */
    public double getStartValueResult() {
        Number number = ChartBaseUtils.formula2Number(beginValue);
        // The number comes from formula2Number. A null result becomes 0, so an interval whose
        // formulas yield nothing spans 0 to 0.
        return number == null ? 0 : number.doubleValue();
    }

    /**
     * The end value; 0 when its formula gives no number.
     */
    public double getEndValueResult() {
        Number number = ChartBaseUtils.formula2Number(endValue);
        return number == null ? 0 : number.doubleValue();
    }

    /**
     * Calculates the begin and end formulas with the calculator.
     */
    public void dealFormula(Calculator calculator) {
        // Each formula is checked for null because the setters accept null.
        if (beginValue != null) {
            Utils.dealFormulaValue(beginValue, calculator);
        }
        if (endValue != null) {
            Utils.dealFormulaValue(endValue, calculator);
        }
    }

    /**
     * Adds the begin and end formulas to the order of calculation.
     */
    public void buidExecuteSequenceList(List list, Calculator calculator) {
        // The begin formula is added before the end formula, and each one is added only if
        // present.
        if (beginValue != null) {
            GeneralUtils.dealBuidExecuteSequence(beginValue, list, calculator);
        }
        if (endValue != null) {
            GeneralUtils.dealBuidExecuteSequence(endValue, list, calculator);
        }
    }

    /**
     * Moves the cell references of the formulas to follow the column or row change.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        // The formulas are changed in place, so any clone made earlier keeps its old references.
        if (beginValue != null) {
            beginValue.modColumnRow(mod);
        }
        if (endValue != null) {
            endValue.modColumnRow(mod);
        }
    }

    /**
     * {"label", "beginValue", "endValue", "color": "#rrggbb"}.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        js.put("label", label);
        js.put("beginValue", getStartValueResult());
        js.put("endValue", getEndValueResult());
        if (backgroundColor != null) {
            // The mask drops the alpha byte and %06x pads to six digits: opaque red 0xFFFF0000
            // gives "#ff0000", and blue gives "#0000ff".
            js.put("color", String.format("#%06x", backgroundColor.getRGB() & 0xFFFFFF));
        }
        return js;
    }

    /**
     * Reads the label, the formulas' texts and the color from the "Attr" child.
     */
    public void readXML(XMLableReader reader) {
        // Only an "Attr" child is read; attributes on the MeterInterval element itself are
        // ignored.
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            label = reader.getAttrAsString("label", "");
            beginValue = new Formula(reader.getAttrAsString("beginValue", "0"));
            endValue = new Formula(reader.getAttrAsString("endValue", "0"));
            // A missing color yields null rather than the default white. toJSONObject then omits
            // "color" and writeXML writes no color attribute.
            backgroundColor = reader.getAttrAsColor("color", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The outer element is written here, so callers write no wrapper of their own.
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("label", label);
        if (beginValue != null) {
            writer.attr("beginValue", beginValue.getContent());
        }
        if (endValue != null) {
            writer.attr("endValue", endValue.getContent());
        }
        if (backgroundColor != null) {
            // The full ARGB int is written, alpha included, so opaque colors come out negative:
            // white is -1.
            writer.attr("color", backgroundColor.getRGB());
        }
        // The first end closes Attr and the second closes MeterInterval.
        writer.end();
        writer.end();
    }

    public boolean equals(Object ob) {
        // Formulas are compared as formulas, not by their evaluated numbers.
        return ob instanceof MeterInterval
                && ComparatorUtils.equals(((MeterInterval) ob).label, this.label)
                && ComparatorUtils.equals(((MeterInterval) ob).beginValue, this.beginValue)
                && ComparatorUtils.equals(((MeterInterval) ob).endValue, this.endValue)
                && ComparatorUtils.equals(((MeterInterval) ob).backgroundColor, this.backgroundColor);
    }

    /**
     * The formulas are cloned because modFormulaString and dealFormula change them in place. The
     * label and the color are immutable and stay shared.
     */
    public Object clone() throws CloneNotSupportedException {
        MeterInterval cloned = (MeterInterval) super.clone();
        if (beginValue != null) {
            cloned.beginValue = (Formula) beginValue.clone();
        }
        if (endValue != null) {
            cloned.endValue = (Formula) endValue.clone();
        }
        return cloned;
    }
}
