/*
 * Stores one label position code, 0 unless the constructor or a read sets it, and round-trips it
 * as the position attribute of an Attr child element. Equality compares the codes, and clone is a
 * plain field copy.
 */
package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A series attribute: where the labels of a series' points lie, as their position code.
 */
public class AttrPosition implements XMLable, DataSeriesCondition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrPosition";

    private int position = 0;

    public AttrPosition() {
    }

    public AttrPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // A missing position attribute reads as 0, the value a new instance starts with, so an
            // element written from a default instance reads back equal to it.
            this.position = reader.getAttrAsInt("position", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("position", position).end();
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof AttrPosition && ((AttrPosition) ob).position == position;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
