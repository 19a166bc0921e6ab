/*
 * Holds a series' color as a chart condition, stored as a "seriesColor" attribute on an "Attr"
 * child of an AttrColor tag.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The color of a series or a line of a chart.
 */
public class AttrColor implements XMLable, DataSeriesCondition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrColor";

    private Color seriesColor;

    public AttrColor() {
    }

    public AttrColor(Color seriesColor) {
        this.seriesColor = seriesColor;
    }

    public Color getSeriesColor() {
        return seriesColor;
    }

    /**
     * Reads the color from the "Attr" child; a missing color stays null.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            this.seriesColor = reader.getAttrAsColor("seriesColor", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr");
        // A null color writes an empty Attr tag, which reads back as null.
        if (seriesColor != null) {
            // The color is stored as the packed ARGB int from getRGB, so alpha is kept along with
            // red, green and blue.
            writer.attr("seriesColor", seriesColor.getRGB());
        }
        writer.end();
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof AttrColor && ComparatorUtils.equals(((AttrColor) ob).seriesColor, this.seriesColor);
    }

    /**
     * A field copy is enough, since a Color is immutable.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
