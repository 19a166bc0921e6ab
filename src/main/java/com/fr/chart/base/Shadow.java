/*
 * Holds one optional shadow color and moves it to and from XML, using the same pattern as
 * OuterLight. An Attr child is written only when a color is set, and a null color means no shadow.
 */
package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The shadow of a plot, in its color; none without a color.
 */
public class Shadow implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Shadow";

    private Color shadowColor;

    public Color getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(Color shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            String color = reader.getAttrAsString("shadowColor", null);
            // The true flag keeps the alpha of the stored ARGB int. A missing attribute leaves no
            // shadow, and a non-numeric value throws NumberFormatException.
            shadowColor = color == null ? null : new Color(Integer.parseInt(color), true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (shadowColor != null) {
            writer.startTAG("Attr").attr("shadowColor", shadowColor.getRGB()).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
