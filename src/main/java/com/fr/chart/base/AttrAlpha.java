/*
 * Holds one series' opacity as a chart condition and stores it as an "alpha" attribute on an
 * "Attr" child of an AttrAlpha tag.
 */
package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The opacity of a series, from 0 (transparent) to 1 (opaque).
 */
public class AttrAlpha implements XMLable, DataSeriesCondition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrAlpha";

    private float alpha = 1.0f;

    public AttrAlpha() {
    }

    public AttrAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Reads the alpha from the "Attr" child; a missing alpha is opaque.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            this.alpha = reader.getAttrAsFloat("alpha", 1.0f);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // readXML looks only at child tags named Attr, so the value goes on this inner tag.
        writer.startTAG("Attr").attr("alpha", alpha).end();
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof AttrAlpha && ((AttrAlpha) ob).alpha == this.alpha;
    }

    /**
     * A field copy is enough, since the only state is a float.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
