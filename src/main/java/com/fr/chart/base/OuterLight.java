/*
 * Holds one optional glow color and moves it to and from XML. writeXML emits an OuterLight
 * element, with an Attr child only when a color is set. readXML is called for each child and
 * restores the color from that Attr's packed ARGB integer. A null color means no glow, which
 * isNoOuterLight reports.
 */
package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The glow round a plot, in its color; none without a color.
 */
public class OuterLight implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "OuterLight";

    private Color outerLightColor;

    public Color getOuterLightColor() {
        return outerLightColor;
    }

    public void setOuterLightColor(Color outerLightColor) {
        this.outerLightColor = outerLightColor;
    }

    /**
     * Whether no glow is set.
     */
    public boolean isNoOuterLight() {
        return outerLightColor == null;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            String color = reader.getAttrAsString("outerLightColor", null);
            // The attribute holds the signed ARGB int from getRGB, so passing true keeps the
            // alpha: opaque red is written as -65536 and read back with alpha 255. A missing
            // attribute gives null, meaning no glow. A non-numeric value throws
            // NumberFormatException.
            outerLightColor = color == null ? null : new Color(Integer.parseInt(color), true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Without a color the element is written empty, so reading it never reaches the Attr
        // branch and the field stays as it was.
        if (outerLightColor != null) {
            writer.startTAG("Attr").attr("outerLightColor", outerLightColor.getRGB()).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
