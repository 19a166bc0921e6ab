/*
 * Stores one style code and round-trips it as the style attribute of an Attr child element, so
 * readXML reads back what writeXML writes. Equality compares the codes, and clone is a plain field
 * copy since the only state is an int.
 */
package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A series attribute: the look a series' points are painted with, as the code of a chart
 * style (0 plain).
 */
public class AttrStyle implements XMLable, DataSeriesCondition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrStyle";

    private int style = 0;

    public AttrStyle() {
    }

    public AttrStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // Without a style attribute the code reads as 0, plain, matching the default of a new
            // instance.
            this.style = reader.getAttrAsInt("style", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("style", style).end();
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof AttrStyle && ((AttrStyle) ob).style == style;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
