/*
 * Holds a series' border line style and color as a chart condition, stored as attributes on an
 * "Attr" child of an AttrBorder tag.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The border a series' shapes are outlined with: a line style (0 for none) and a color.
 */
public class AttrBorder implements XMLable, DataSeriesCondition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrBorder";

    private int borderStyle;
    private Color borderColor;

    public AttrBorder() {
    }

    public AttrBorder(int borderStyle, Color borderColor) {
        this.borderStyle = borderStyle;
        this.borderColor = borderColor;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    /**
     * Reads the style and color from the "Attr" child.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // Missing attributes give style 0, meaning no border, and a null color.
            this.borderStyle = reader.getAttrAsInt("borderStyle", 0);
            this.borderColor = reader.getAttrAsColor("borderColor", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The style is always written; the color only when set, as the packed ARGB int from
        // getRGB.
        writer.startTAG("Attr").attr("borderStyle", borderStyle);
        if (borderColor != null) {
            writer.attr("borderColor", borderColor.getRGB());
        }
        // The first end closes Attr, and the second closes the AttrBorder tag.
        writer.end();
        writer.end();
    }

    public boolean equals(Object ob) {
        // Two instances are equal only when both the style and the color match.
        return ob instanceof AttrBorder && ((AttrBorder) ob).borderStyle == this.borderStyle
                && ComparatorUtils.equals(((AttrBorder) ob).borderColor, this.borderColor);
    }

    public Object clone() throws CloneNotSupportedException {
        // A field copy is enough, because the style is an int and a Color is immutable.
        return super.clone();
    }
}
