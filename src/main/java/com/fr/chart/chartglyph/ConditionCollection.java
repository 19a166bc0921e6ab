package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.base.LineStyleInfo;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The series attributes of a plot: its default attributes, and the conditional ones.
 * An attribute of a series comes from the first conditional attributes whose condition the
 * series meets, else from the default attributes; without one there, the series'
 * color and background are the default color of its index (series 5 of 4 colors takes color 1),
 * and other kinds take their own defaults.
 */
public class ConditionCollection implements Serializable {

    private static final long serialVersionUID = 1L;

    private ConditionAttr defaultAttr = new ConditionAttr();
    private List conditionAttrs = new ArrayList();

    public ConditionAttr getDefaultAttr() {
        return defaultAttr;
    }

    public int getConditionAttrSize() {
        return conditionAttrs.size();
    }

    public void addConditionAttr(ConditionAttr conditionAttr) {
        conditionAttrs.add(conditionAttr);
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
     * How a series of a custom plot is drawn: the custom attribute that applies to it.
     */
    public DataSeriesCondition getAttrByResult(DataSeries dataSeries) {
        return conditionOf(CustomAttr.class, dataSeries.getSeriesIndex(), null);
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
            if (attr.getExisted(type) != null && attr.matches(seriesIndex)) {
                return attr.getExisted(type);
            }
        }
        DataSeriesCondition condition = defaultAttr.getExisted(type);
        if (condition != null) {
            return condition;
        }
        Color color = defaultColors == null || defaultColors.length == 0
                ? null : defaultColors[seriesIndex % defaultColors.length];
        if (type == AttrColor.class) {
            return new AttrColor(color);
        }
        if (type == AttrBackground.class) {
            return new AttrBackground(color == null ? null : ColorBackground.getInstance(color));
        }
        try {
            return (DataSeriesCondition) type.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
