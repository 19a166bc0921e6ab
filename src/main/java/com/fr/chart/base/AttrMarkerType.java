/*
 * Holds a marker type name, RoundMarker unless the constructor or the XML gives another, and
 * round-trips it through one Attr child element. writeXML writes the name as the markerType
 * attribute and readXML reads it back. Equality compares the names.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A series attribute: the kind of marker drawn at the points of a line series, by the
 * marker's class name ("NullMarker" for none).
 */
public class AttrMarkerType implements XMLable, DataSeriesCondition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrMarkerType";

    private String markerType = "RoundMarker";

    public AttrMarkerType() {
    }

    public AttrMarkerType(String markerType) {
        this.markerType = markerType;
    }

    public String getMarkerType() {
        return markerType;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // An Attr element without markerType falls back to RoundMarker, the same default a new
            // instance has.
            this.markerType = reader.getAttrAsString("markerType", "RoundMarker");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("markerType", markerType).end();
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof AttrMarkerType && ComparatorUtils.equals(((AttrMarkerType) ob).markerType, markerType);
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, since the only state is a String, which cannot be changed.
        return super.clone();
    }
}
