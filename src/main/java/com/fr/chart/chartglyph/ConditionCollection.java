package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.base.LineStyleInfo;
import com.fr.data.condition.AbstractCondition;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The series attributes of a plot: its default attributes, and the conditional ones.
 * An attribute of a series comes from the first conditional attributes whose condition the
 * series meets, else from the default attributes; without one there, the series'
 * color and background are the default color of its index (series 5 of 4 colors takes color 1),
 * and other kinds take their own defaults.
 */
public class ConditionCollection implements XMLable {

    private static final long serialVersionUID = 1L;

    private ConditionAttr defaultAttr = new ConditionAttr();
    private List conditionAttrs = new ArrayList();

    public void setDefaultAttr(ConditionAttr defaultAttr) {
        this.defaultAttr = defaultAttr;
    }

    public ConditionAttr getDefaultAttr() {
        return defaultAttr;
    }

    public int getConditionAttrSize() {
        return conditionAttrs.size();
    }

    public void addConditionAttr(ConditionAttr conditionAttr) {
        conditionAttrs.add(conditionAttr);
    }

    /**
     * Drops the conditional attributes, keeping the default ones.
     */
    public void clearConditionAttr() {
        conditionAttrs.clear();
    }

    /**
     * Works out the formulas of the conditions.
     */
    public void dealFormula(Calculator calculator) {
        // Only the conditional attributes have conditions to work out; the default ones are passed
        // over.
        for (int i = 0; i < conditionAttrs.size(); i++) {
            Condition condition = getConditionAttr(i).getCondition();
            if (condition != null) {
                condition.formula2Value(calculator);
            }
        }
    }

    /**
     * Adds what the formulas of the conditions depend on to the list.
     */
    public void buidExecuteSequenceList(List list, Calculator calculator) {
        for (int i = 0; i < conditionAttrs.size(); i++) {
            Condition condition = getConditionAttr(i).getCondition();
            if (condition != null) {
                condition.buidExecuteSequenceList(list, calculator);
            }
        }
    }

    /**
     * Moves the cell references in the formulas of the conditions.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        for (int i = 0; i < conditionAttrs.size(); i++) {
            Condition condition = getConditionAttr(i).getCondition();
            // Conditions other than AbstractCondition keep their references unchanged.
            if (condition instanceof AbstractCondition) {
                ((AbstractCondition) condition).modColumnRow(mod);
            }
        }
    }

    /**
     * Reads the default attributes from "DefaultAttr" and each conditional one from
     * "ConditionAttr".
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("DefaultAttr".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "ConditionAttr".equals(reader.getTagName())) {
                            // Only the "ConditionAttr" child of "DefaultAttr" is read; a later one
                            // replaces an earlier one.
                            defaultAttr = readConditionAttr(reader);
                        }
                    }
                });
            } else if ("ConditionAttr".equals(tagName)) {
                // The attributes are kept in the order read, which is the order in which they are
                // matched.
                conditionAttrs.add(readConditionAttr(reader));
            }
        }
    }

    /**
     * The attributes of the element, of the class it names (custom ones for a custom plot).
     */
    private static ConditionAttr readConditionAttr(XMLableReader reader) {
        Object attr = GeneralXMLTools.readXMLable(reader);
        // An element that does not read as ConditionAttr gives empty attributes, so it still holds
        // its place in the list.
        return attr instanceof ConditionAttr ? (ConditionAttr) attr : new ConditionAttr();
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ConditionCollection");
        writer.startTAG("DefaultAttr");
        // The default attributes are wrapped in "DefaultAttr" so that reading tells them from the
        // conditional ones, which are written bare.
        GeneralXMLTools.writeXMLable(writer, defaultAttr, "ConditionAttr");
        writer.end();
        for (int i = 0; i < conditionAttrs.size(); i++) {
            GeneralXMLTools.writeXMLable(writer, getConditionAttr(i), "ConditionAttr");
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        // The conditional attributes must be equal in the same order.
        return ob instanceof ConditionCollection
                && ComparatorUtils.equals(((ConditionCollection) ob).defaultAttr, defaultAttr)
                && ComparatorUtils.equals(((ConditionCollection) ob).conditionAttrs, conditionAttrs);
    }

    public Object clone() throws CloneNotSupportedException {
        ConditionCollection cloned = (ConditionCollection) super.clone();
        // The copy has copies of every attribute set, so editing it leaves the original as it was.
        cloned.defaultAttr = (ConditionAttr) defaultAttr.clone();
        cloned.conditionAttrs = new ArrayList();
        for (int i = 0; i < conditionAttrs.size(); i++) {
            cloned.conditionAttrs.add(getConditionAttr(i).clone());
        }
        return cloned;
    }

    public ConditionAttr getConditionAttr(int index) {
        return (ConditionAttr) conditionAttrs.get(index);
    }

    /**
     * The attribute of the class that applies to the series.
     */
    public DataSeriesCondition getDataSeriesCondition(Class type, DataSeries dataSeries, Color[] defaultColors) {
        return conditionOf(type, dataSeries.getSeriesIndex(), defaultColors);
    }

    /**
     * The attribute of the class that applies to the series, without default colors.
     */
    public DataSeriesCondition getDataSeriesCondition(Class type, DataSeries dataSeries) {
        return conditionOf(type, dataSeries.getSeriesIndex(), null);
    }

    /**
     * The attributes the series meets the condition of, first to last; else the default ones.
     */
    public ConditionAttr getAttrByResult(DataSeries dataSeries) {
        // The first match is returned even if it lacks the kind the caller wants. This differs
        // from conditionOf, which passes over such attributes.
        for (int i = 0; i < conditionAttrs.size(); i++) {
            if (getConditionAttr(i).matches(dataSeries.getSeriesIndex())) {
                return getConditionAttr(i);
            }
        }
        return defaultAttr;
    }

    /**
     * The attribute of the class that applies to the point's series.
     */
    public DataSeriesCondition getDataSeriesCondition(Class type, DataPoint dataPoint, Color[] defaultColors) {
        return conditionOf(type, dataPoint.getSeriesIndex(), defaultColors);
    }

    /**
     * The attribute of the class that applies to the series of the index, without default
     * colors.
     */
    public DataSeriesCondition getDataSeriesCondition(Class type, int seriesIndex) {
        return conditionOf(type, seriesIndex, null);
    }

    /**
     * Gives the label info the label attributes that apply to the point's series.
     */
    public void changeStyleConditionWithInfo(DataPointLabelInfo info, DataPoint dataPoint, Color[] defaultColors) {
        info.setAttrContents((AttrContents) getDataSeriesCondition(AttrContents.class, dataPoint, defaultColors));
    }

    /**
     * Gives the label glyph the text attributes of the labels of the point's series.
     */
    public void changeStyleConditionWithInfo(TextGlyph textGlyph, DataPoint dataPoint, Color[] defaultColors) {
        AttrContents contents = (AttrContents) getDataSeriesCondition(AttrContents.class, dataPoint, defaultColors);
        // With no text attributes the glyph keeps its own.
        if (contents != null && contents.getTextAttr() != null) {
            textGlyph.setTextAttr(contents.getTextAttr());
        }
    }

    /**
     * Gives the line style the color, opacity and line style that apply to the series.
     */
    public void changeStyleConditionWithInfo(LineStyleInfo info, DataSeries dataSeries, Color[] defaultColors) {
        info.setAttrLineColor((AttrColor) getDataSeriesCondition(AttrColor.class, dataSeries, defaultColors));
        info.setSeriesAttrAlpha((AttrAlpha) getDataSeriesCondition(AttrAlpha.class, dataSeries, defaultColors));
        info.setAttrLineStyle((AttrLineStyle) getDataSeriesCondition(AttrLineStyle.class, dataSeries, defaultColors));
    }

    private DataSeriesCondition conditionOf(Class type, int seriesIndex, Color[] defaultColors) {
        for (int i = 0; i < conditionAttrs.size(); i++) {
            ConditionAttr attr = getConditionAttr(i);
            // Conditional attributes lacking the kind are passed over, so a series can take
            // different kinds from different attributes.
            if (attr.getExisted(type) != null && attr.matches(seriesIndex)) {
                return attr.getExisted(type);
            }
        }
        // The default attributes apply whatever the series' index.
        DataSeriesCondition condition = defaultAttr.getExisted(type);
        if (condition != null) {
            return condition;
        }
        Color color = defaultColors == null || defaultColors.length == 0
                ? null : defaultColors[seriesIndex % defaultColors.length];
        if (type == AttrColor.class) {
            // With no color, the AttrColor holds a null color.
            return new AttrColor(color);
        }
        if (type == AttrBackground.class) {
            return new AttrBackground(color == null ? null : ColorBackground.getInstance(color));
        }
        try {
            // Other kinds are newly made on each call, so changing one does not stay for the next
            // lookup. A kind without a usable no-argument constructor gives null.
            return (DataSeriesCondition) type.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
