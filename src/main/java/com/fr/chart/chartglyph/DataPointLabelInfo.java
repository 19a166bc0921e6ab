package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrContents;
import com.fr.chart.base.TextAttr;

/**
 * How the label of a point is made: the label text with its placeholders, where it lies and its
 * text attributes, as the point's label attributes give them.
 */
public class DataPointLabelInfo {

    private String seriesLabel;
    private int position;
    private TextAttr textAttr;

    /**
     * Takes the label, position and text attributes of the label attributes.
     */
    public void setAttrContents(AttrContents attrContents) {
        this.seriesLabel = attrContents.getSeriesLabel();
        this.position = attrContents.getPosition();
        this.textAttr = attrContents.getTextAttr();
    }

    public String getSeriesLabel() {
        return seriesLabel;
    }

    public void setSeriesLabel(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    public int getPosition() {
        return position;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }
}
