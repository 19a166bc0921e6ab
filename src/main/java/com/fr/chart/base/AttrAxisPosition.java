/*
 * Holds which value axis a series uses, as a chart condition, and stores it as an "axisPosition"
 * attribute on an "Attr" child of an AttrAxisPosition tag.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The value axis a series is measured on: "LEFT" (the first) or "RIGHT" (the second).
 */
public class AttrAxisPosition implements XMLable, DataSeriesCondition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrAxisPosition";

    private String axisPosition = "LEFT";

    public AttrAxisPosition() {
    }

    public AttrAxisPosition(String axisPosition) {
        this.axisPosition = axisPosition;
    }

    public String getAxisPosition() {
        return axisPosition;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // A missing attribute falls back to "LEFT", the same default as the field.
            this.axisPosition = reader.getAttrAsString("axisPosition", "LEFT");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("axisPosition", axisPosition).end();
        writer.end();
    }

    public boolean equals(Object ob) {
        // Two instances are equal when their position strings match by content, through
        // ComparatorUtils, not by identity.
        return ob instanceof AttrAxisPosition && ComparatorUtils.equals(((AttrAxisPosition) ob).axisPosition, axisPosition);
    }

    public Object clone() throws CloneNotSupportedException {
        // A field copy is enough, since the only state is an immutable String.
        return super.clone();
    }
}
