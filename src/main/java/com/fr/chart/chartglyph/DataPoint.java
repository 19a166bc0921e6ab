package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.Serializable;

/**
 * A value of a series in a category, with the glyph that draws it and its label.
 */
public class DataPoint implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private int seriesIndex;
    private int categoryIndex;
    private double value;
    private boolean valueIsNull;
    private Glyph drawImpl;
    private TextGlyph dataLabel;
    private ChartStyle dataPointStyle;
    private GeneralPath leadLine;

    /**
     * The kind of point, the simple name of its class.
     */
    public String getType() {
        return "DataPoint";
    }

    /**
     * The shape of the point's glyph, null without one.
     */
    public Shape getShape() {
        return drawImpl == null ? null : drawImpl.getShape();
    }

    public ChartStyle getDataPointStyle() {
        return dataPointStyle;
    }

    /**
     * A style that paints the point, over its glyph or in place of it.
     */
    public void setDataPointStyle(ChartStyle dataPointStyle) {
        this.dataPointStyle = dataPointStyle;
    }

    public GeneralPath getLeadLine() {
        return leadLine;
    }

    /**
     * The line from the point's shape to its label.
     */
    public void setLeadLine(GeneralPath leadLine) {
        this.leadLine = leadLine;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Whether the point has no value (its value is then 0).
     */
    public boolean isValueIsNull() {
        return valueIsNull;
    }

    public void setValueIsNull(boolean valueIsNull) {
        this.valueIsNull = valueIsNull;
    }

    public Glyph getDrawImpl() {
        return drawImpl;
    }

    public void setDrawImpl(Glyph drawImpl) {
        this.drawImpl = drawImpl;
    }

    public TextGlyph getDataLabel() {
        return dataLabel;
    }

    public void setDataLabel(TextGlyph dataLabel) {
        this.dataLabel = dataLabel;
    }

    /**
     * Draws the point's glyph, if any, unless its style paints in place of it; then the style.
     */
    public void draw(Graphics g, int resolution) {
        if (drawImpl != null && (dataPointStyle == null || !dataPointStyle.avoidOriginDraw)) {
            drawImpl.draw(g, resolution);
        }
        if (dataPointStyle != null) {
            dataPointStyle.paintStyle(g);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DataPoint cloned = (DataPoint) super.clone();
        if (drawImpl != null) {
            cloned.drawImpl = (Glyph) drawImpl.clone();
        }
        if (dataLabel != null) {
            cloned.dataLabel = (TextGlyph) dataLabel.clone();
        }
        if (leadLine != null) {
            cloned.leadLine = (GeneralPath) leadLine.clone();
        }
        return cloned;
    }
}
