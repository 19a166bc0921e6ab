package com.fr.chart.chartglyph;

import com.fr.chart.base.DataSeriesCondition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a series of a custom plot is drawn: its renderer, 1 bars, 2 a line, 3 stacked bars,
 * 4 a line, 5 and 6 stacked areas.
 */
public class CustomAttr implements XMLable, DataSeriesCondition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "CustomAttr";

    private int renderer = 1;

    public CustomAttr() {
    }

    public CustomAttr(int renderer) {
        this.renderer = renderer;
    }

    public int getRenderer() {
        return renderer;
    }

    public void setRenderer(int renderer) {
        this.renderer = renderer;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            renderer = reader.getAttrAsInt("renderer", 1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("renderer", renderer).end();
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof CustomAttr && ((CustomAttr) ob).renderer == renderer;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
