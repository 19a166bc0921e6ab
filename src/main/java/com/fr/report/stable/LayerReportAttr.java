package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Marks a sheet that is calculated in layers (a layered report), row block by row block, so that
 * large data need not be held at once. In XML an empty LayerReportAttr element.
 */
public class LayerReportAttr implements XMLable {

    public static final String XML_TAG = "LayerReportAttr";

    /**
     * There is nothing to read, since the element's presence is the whole setting.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The class has no state, so every instance equals every other; the constant hashCode keeps
     * that consistent.
     */
    public boolean equals(Object obj) {
        return obj instanceof LayerReportAttr;
    }

    public int hashCode() {
        return 1;
    }
}
