/*
 * Holds the background, border and opacity a chart or plot shares with its glyph;
 * GeneralGlyph.setGeneralInfo copies the background and the three border settings, though not the
 * opacity. writeXML puts the border style, an optional border color, the round flag and alpha on
 * the "GI" element and the background as its child. readXML expects to be called on that child and
 * reads the same values back through a nested reader. Equality compares all five values, and a
 * clone gets its own copy of the background.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The look a chart or a plot shares with its glyph: background, border (style, color, rounded
 * corners) and opacity, kept in the "GI" element.
 */
public class GeneralInfo implements XMLable, FCloneable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "GI";

    /**
     * Null means no background; writeXML then writes no "Background" child, and readXML leaves the
     * field as it was.
     */
    private Background background;
    private int borderStyle;
    /**
     * Null means no color was set; the attribute is then left out, and on reading its absence
     * gives null again.
     */
    private Color borderColor;
    private boolean isRoundBorder;
    /**
     * 1.0 is fully opaque; it is also what readXML uses when the attribute is missing.
     */
    private float alpha = 1.0f;

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public boolean isRoundBorder() {
        return isRoundBorder;
    }

    public void setRoundBorder(boolean isRoundBorder) {
        this.isRoundBorder = isRoundBorder;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void readXML(XMLableReader reader) {
        // Acts only when the reader stands on a "GI" child; readXMLObject then passes the
        // element's attributes and each of its children to the anonymous reader below.
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isAttr()) {
                        // Missing attributes give border style 0, which GeneralGlyph treats as no
                        // border, no rounded corners and alpha 1.
                        borderStyle = reader.getAttrAsInt("borderStyle", 0);
                        String color = reader.getAttrAsString("borderColor", null);
                        // The color is kept as the decimal ARGB int, so it may be negative:
                        // "-16777216" reads back as opaque black, with the true flag keeping the
                        // alpha byte. Text that is not an integer makes Integer.parseInt throw
                        // NumberFormatException.
                        borderColor = color == null ? null : new Color(Integer.parseInt(color), true);
                        isRoundBorder = reader.getAttrAsBoolean("isRoundBorder", false);
                        alpha = reader.getAttrAsFloat("alpha", 1.0f);
                    } else if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
                        background = BaseXMLUtils.readBackground(reader);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("borderStyle", borderStyle);
        if (borderColor != null) {
            writer.attr("borderColor", borderColor.getRGB());
        }
        // Written even at their defaults, unlike the border color and the background.
        writer.attr("isRoundBorder", isRoundBorder).attr("alpha", alpha);
        if (background != null) {
            BaseXMLUtils.writeBackground(writer, background);
        }
        writer.end();
    }

    /**
     * Alpha is compared exactly as a float, so 0.5f and 0.50001f count as different.
     */
    public boolean equals(Object ob) {
        return ob instanceof GeneralInfo
                && ComparatorUtils.equals(((GeneralInfo) ob).background, background)
                && ((GeneralInfo) ob).borderStyle == borderStyle
                && ComparatorUtils.equals(((GeneralInfo) ob).borderColor, borderColor)
                && ((GeneralInfo) ob).isRoundBorder == isRoundBorder
                && ((GeneralInfo) ob).alpha == alpha;
    }

    /**
     * Only the background is copied; Color is immutable and the rest are primitives, so the
     * shallow copy from super.clone is enough for them.
     */
    public Object clone() throws CloneNotSupportedException {
        GeneralInfo cloned = (GeneralInfo) super.clone();
        if (background != null) {
            cloned.background = (Background) background.clone();
        }
        return cloned;
    }
}
