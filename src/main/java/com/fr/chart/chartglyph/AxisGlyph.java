package com.fr.chart.chartglyph;

import com.fr.chart.base.TextAttr;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.Format;

/**
 * The glyph of an axis: where it lies, how its line, grid, ticks and labels are drawn, its title,
 * and the range and units its values are laid out in, each either custom or worked out from the
 * data.
 */
public abstract class AxisGlyph extends GeneralGlyph {

    private static final long serialVersionUID = 1L;

    protected int position;
    protected boolean axisReversed;
    protected int tickMarkType;
    protected int secTickMarkType;
    protected int mainGridStyle;
    protected Color mainGridColor;
    protected Color lineColor;
    protected int lineStyle;
    protected TextAttr textAttr = new TextAttr();
    protected Format format;
    protected int labelNumber;
    protected boolean isShowAxisLabel = true;
    protected boolean isArrowShow;
    protected TitleGlyph titleGlyph;
    protected boolean isCustomMaxValue;
    protected double maxValue;
    protected boolean isCustomMinValue;
    protected double minValue;
    protected boolean isCustomMainUnit;
    protected BigDecimal mainUnit = new BigDecimal("1");
    protected boolean isCustomSecUnit;
    protected double secUnit = 1;
    protected boolean isZoom;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAxisReversed(boolean axisReversed) {
        this.axisReversed = axisReversed;
    }

    public void setTickMarkType(int tickMarkType) {
        this.tickMarkType = tickMarkType;
    }

    public void setSecTickMarkType(int secTickMarkType) {
        this.secTickMarkType = secTickMarkType;
    }

    public void setMainGridStyle(int mainGridStyle) {
        this.mainGridStyle = mainGridStyle;
    }

    public void setMainGridColor(Color mainGridColor) {
        this.mainGridColor = mainGridColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    /**
     * Every how many labels one is written; 0 lets the glyph choose.
     */
    public void setLabelNumber(int labelNumber) {
        this.labelNumber = labelNumber;
    }

    public void setShowAxisLabel(boolean isShowAxisLabel) {
        this.isShowAxisLabel = isShowAxisLabel;
    }

    public void setArrowShow(boolean isArrowShow) {
        this.isArrowShow = isArrowShow;
    }

    public void setTitleGlyph(TitleGlyph titleGlyph) {
        this.titleGlyph = titleGlyph;
    }

    public void setCustomMaxValue(boolean isCustomMaxValue) {
        this.isCustomMaxValue = isCustomMaxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setCustomMinValue(boolean isCustomMinValue) {
        this.isCustomMinValue = isCustomMinValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public void setCustomMainUnit(boolean isCustomMainUnit) {
        this.isCustomMainUnit = isCustomMainUnit;
    }

    public void setMainUnit(BigDecimal mainUnit) {
        this.mainUnit = mainUnit;
    }

    public void setCustomSecUnit(boolean isCustomSecUnit) {
        this.isCustomSecUnit = isCustomSecUnit;
    }

    public void setSecUnit(double secUnit) {
        this.secUnit = secUnit;
    }

    public void setZoom(boolean isZoom) {
        this.isZoom = isZoom;
    }

    public Object clone() throws CloneNotSupportedException {
        AxisGlyph cloned = (AxisGlyph) super.clone();
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        if (format != null) {
            cloned.format = (Format) format.clone();
        }
        if (titleGlyph != null) {
            cloned.titleGlyph = (TitleGlyph) titleGlyph.clone();
        }
        return cloned;
    }
}
