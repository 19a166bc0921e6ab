package com.fr.chart.base;

/**
 * How a series line is drawn: its color, its opacity and its line style.
 */
public class LineStyleInfo {

    private AttrColor attrLineColor = new AttrColor();
    private AttrAlpha seriesAttrAlpha = new AttrAlpha();
    private AttrLineStyle attrLineStyle = new AttrLineStyle();

    public AttrColor getAttrLineColor() {
        return attrLineColor;
    }

    public void setAttrLineColor(AttrColor attrLineColor) {
        this.attrLineColor = attrLineColor;
    }

    public AttrAlpha getSeriesAttrAlpha() {
        return seriesAttrAlpha;
    }

    public void setSeriesAttrAlpha(AttrAlpha seriesAttrAlpha) {
        this.seriesAttrAlpha = seriesAttrAlpha;
    }

    public AttrLineStyle getAttrLineStyle() {
        return attrLineStyle;
    }

    public void setAttrLineStyle(AttrLineStyle attrLineStyle) {
        this.attrLineStyle = attrLineStyle;
    }
}
