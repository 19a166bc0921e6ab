/*
 * Turns value-axis settings into a value axis glyph. The log, percent and unit settings are passed
 * over as they are, and each alert value becomes a new alert glyph with its properties copied one
 * by one. The range is the min and max of every non-null value of normal chart data; in percent
 * mode it is 0 to 1 instead, or -1 to 1 when a value is negative. The flags are attributes of
 * "ValueAxisAttr", followed by one element per alert value. Reading appends each alert it finds.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.ChartAlertValueGlyph;
import com.fr.chart.chartglyph.ValueAxisGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis of values: linear or logarithmic, possibly in percent of each category's total,
 * shown in a unit, with alert lines across the plot.
 */
public class ValueAxis extends Axis {

    private static final long serialVersionUID = 1L;

    private boolean isLog;
    private boolean isPercentage;
    /**
     * Null means no unit. The attribute is then left out of the XML, and reading it back without
     * the attribute gives null again.
     */
    private String showUnit;
    /**
     * Holds ChartAlertValue objects in insertion order, and the glyph array keeps the same order.
     */
    private List alertValues = new ArrayList();

    public ValueAxis() {
        setPosition(2);
    }

    public boolean isLog() {
        return isLog;
    }

    public void setLog(boolean isLog) {
        this.isLog = isLog;
    }

    public boolean isPercentage() {
        return isPercentage;
    }

    public void setPercentage(boolean isPercentage) {
        this.isPercentage = isPercentage;
    }

    public String getShowUnit() {
        return showUnit;
    }

    public void setShowUnit(String showUnit) {
        this.showUnit = showUnit;
    }

    public void addAlertValue(ChartAlertValue alertValue) {
        alertValues.add(alertValue);
    }

    public int getAlertValueCount() {
        return alertValues.size();
    }

    /**
     * The glyph of the axis over the range of the data's values (of every series; in percent,
     * the shares up to 1, from -1 when a value is negative), with its alert lines.
     */
    public AxisGlyph createAxisGlyph(ChartData data) {
        ValueAxisGlyph ag = new ValueAxisGlyph();
        initAxisGlyph(ag);
        ag.setLog(isLog);
        ag.setPercentage(isPercentage);
        ag.setShowUnit(showUnit);
        // New alert glyphs are made on every call, built from each alert's current properties.
        ChartAlertValueGlyph[] glyphs = new ChartAlertValueGlyph[alertValues.size()];
        for (int i = 0; i < glyphs.length; i++) {
            ChartAlertValue alert = (ChartAlertValue) alertValues.get(i);
            glyphs[i] = new ChartAlertValueGlyph();
            glyphs[i].setAlertValueFormula(alert.getAlertValueFormula());
            glyphs[i].setAlertPosition(alert.getAlertPosition());
            glyphs[i].setAlertContent(alert.getAlertContent());
            glyphs[i].setLineColor(alert.getLineColor());
            glyphs[i].setLineStyle(alert.getLineStyle());
            glyphs[i].setAlertFont(alert.getAlertFont());
            glyphs[i].setAlertLineAlpha(alert.getAlertLineAlpha());
        }
        ag.setAlertValues(glyphs);
        // Both bounds start at 0, so the range always includes 0, even when every value lies far
        // from it.
        double min = 0;
        double max = 0;
        if (data instanceof NormalChartData) {
            NormalChartData normal = (NormalChartData) data;
            for (int i = 0; i < normal.getSeriesCount(); i++) {
                for (int j = 0; j < normal.getCategoryLabelCount(); j++) {
                    Number number = normal.getValueAt(i, j);
                    // Null values are skipped and do not widen the range.
                    if (number != null) {
                        min = Math.min(min, number.doubleValue());
                        max = Math.max(max, number.doubleValue());
                    }
                }
            }
        }
        if (isPercentage) {
            // Percent mode ignores the sizes of the values and keeps only their sign. For example,
            // values -3 and 8 give -1 to 1, while values 2 and 8 give 0 to 1.
            min = min < 0 ? -1 : 0;
            max = 1;
        }
        ag.initMinMaxValue(min, max);
        return ag;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("ValueAxisAttr".equals(tagName)) {
                isLog = reader.getAttrAsBoolean("isLog", false);
                isPercentage = reader.getAttrAsBoolean("isPercentage", false);
                showUnit = reader.getAttrAsString("showUnit", null);
            } else if (ChartAlertValue.XML_TAG.equals(tagName)) {
                // Each alert read is added to those already in the list, so reading into an axis
                // that already has alerts keeps the old ones as well.
                alertValues.add(reader.readXMLObject(new ChartAlertValue()));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("ValueAxisAttr").attr("isLog", isLog).attr("isPercentage", isPercentage);
        if (showUnit != null) {
            writer.attr("showUnit", showUnit);
        }
        writer.end();
        // The alerts are written after the attribute tag closes, each as its own element, in list
        // order.
        for (int i = 0; i < alertValues.size(); i++) {
            ((ChartAlertValue) alertValues.get(i)).writeXML(writer);
        }
    }

    public boolean equals(Object ob) {
        return ob instanceof ValueAxis && super.equals(ob) && ((ValueAxis) ob).isLog == isLog
                && ((ValueAxis) ob).isPercentage == isPercentage
                && ComparatorUtils.equals(((ValueAxis) ob).showUnit, showUnit)
                && ComparatorUtils.equals(((ValueAxis) ob).alertValues, alertValues);
    }

    public Object clone() throws CloneNotSupportedException {
        ValueAxis cloned = (ValueAxis) super.clone();
        // The copy gets a new list holding the same alert objects. Adding or removing an alert on
        // one axis does not touch the other, but changing an alert shows in both.
        cloned.alertValues = new ArrayList(alertValues);
        return cloned;
    }
}
