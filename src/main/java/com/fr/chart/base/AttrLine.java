package com.fr.chart.base;

import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The color and style of a series line as older chart files keep them, in one element; newer
 * files keep them apart as AttrColor and AttrLineStyle.
 */
public class AttrLine implements DataSeriesCondition {

    private Color seriesLineColor;
    private int seriesLineStyle;

    public Color getSeriesLineColor() {
        return seriesLineColor;
    }

    public int getSeriesLineStyle() {
        return seriesLineStyle;
    }

    /**
     * Reads the color and style from the "Attr" child.
     */
    public void readXML(XMLableReader reader) {
        // Only the "Attr" child is read; other children are ignored.
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // A missing lineColor leaves null and a missing lineStyle leaves 0.
            this.seriesLineColor = reader.getAttrAsColor("lineColor", null);
            this.seriesLineStyle = reader.getAttrAsInt("lineStyle", 0);
        }
    }
}
