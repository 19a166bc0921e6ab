package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The style of a series line of a chart, as the line style constants of the graph helper.
 */
public class AttrLineStyle implements XMLable, DataSeriesCondition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrLineStyle";

    private int lineStyle;

    public AttrLineStyle() {
    }

    public AttrLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    /**
     * Reads the style from the "Attr" child; a missing style is 0, no line.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            this.lineStyle = reader.getAttrAsInt("lineStyle", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Nested in an "Attr" child because readXML looks for that child.
        writer.startTAG("Attr").attr("lineStyle", lineStyle).end();
        writer.end();
    }

    public boolean equals(Object ob) {
        // Equal by the style alone.
        return ob instanceof AttrLineStyle && ((AttrLineStyle) ob).lineStyle == this.lineStyle;
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, as the only field is an int.
        return super.clone();
    }
}
