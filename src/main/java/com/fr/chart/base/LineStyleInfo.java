/*
 * Groups three separately replaceable attributes of a series line: its color, its alpha and its
 * line style, each starting as a default instance. clone copies all three, so a copy can be
 * changed through the attributes it returns without affecting the original.
 */
package com.fr.chart.base;

/**
 * How a series line is drawn: its color, its opacity and its line style.
 */
public class LineStyleInfo implements Cloneable {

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

    /**
     * Each attribute is cloned in turn, because super.clone alone would leave both objects sharing
     * the same attribute instances.
     */
    public Object clone() throws CloneNotSupportedException {
        LineStyleInfo cloned = (LineStyleInfo) super.clone();
        cloned.attrLineColor = (AttrColor) attrLineColor.clone();
        cloned.seriesAttrAlpha = (AttrAlpha) seriesAttrAlpha.clone();
        cloned.attrLineStyle = (AttrLineStyle) attrLineStyle.clone();
        return cloned;
    }
}
