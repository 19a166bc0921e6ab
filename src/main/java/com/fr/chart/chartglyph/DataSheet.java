/*
 * Keeps the settings of a plot's data sheet, saves them as XML under the "DataSheet" element and
 * turns them into a DataSheetGlyph when the sheet is to be shown. createDataSheetGlyph copies the
 * font, format and border color into a new glyph. readXML takes one child element per call
 * ("Attr", "FRFont" or "Format"), the same three that writeXML emits inside the sheet's element.
 * Equality and cloning cover visibility, font, format and border color.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.text.Format;

/**
 * The data sheet of a plot: a table of the series' values by category under the plot, shown
 * when visible, in its font and number format, its lines in the border color.
 */
public class DataSheet implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "DataSheet";

    private boolean isVisible;
    /**
     * Starts as FRFont.getInstance() and keeps that value unless readXML meets an "FRFont"
     * element.
     */
    private FRFont font = FRFont.getInstance();
    private Format format;
    /**
     * Black by default; readXML also falls back to black when the "borderColor" attribute is
     * absent.
     */
    private Color borderColor = Color.black;

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public FRFont getFont() {
        return font;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * The glyph of the sheet for the series of the plot, their names by the legend items; null
     * when the sheet is not shown.
     */
    public DataSheetGlyph createDataSheetGlyph(PlotGlyph plotGlyph, LegendItem[] legendItems) {
        if (!isVisible) {
            return null;
        }
        DataSheetGlyph glyph = new DataSheetGlyph(plotGlyph, legendItems);
        glyph.setFont(font);
        glyph.setFormat(format);
        glyph.setBorderColor(borderColor);
        // The border style is not a setting of the sheet: every glyph it makes gets style 1.
        glyph.setBorderStyle(1);
        return glyph;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attr".equals(tagName)) {
                // Missing attributes leave the sheet hidden and its border opaque black.
                isVisible = reader.getAttrAsBoolean("isVisible", false);
                // The stored int is the full ARGB value, and the true flag keeps its alpha byte;
                // for example black is stored as -16777216 (0xFF000000) and reads back as opaque
                // black.
                borderColor = new Color(reader.getAttrAsInt("borderColor", Color.black.getRGB()), true);
            } else if ("FRFont".equals(tagName)) {
                font = BaseXMLUtils.readFRFont(reader);
            } else if ("Format".equals(tagName)) {
                format = BaseXMLUtils.readFormat(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("isVisible", isVisible).attr("borderColor", borderColor.getRGB()).end();
        BaseXMLUtils.writeFRFont(writer, font);
        BaseXMLUtils.writeFormat(writer, format);
        writer.end();
    }

    /**
     * All four settings take part, so two sheets that differ only in format are not equal.
     */
    public boolean equals(Object ob) {
        return ob instanceof DataSheet && ((DataSheet) ob).isVisible == isVisible
                && ComparatorUtils.equals(((DataSheet) ob).font, font)
                && ComparatorUtils.equals(((DataSheet) ob).format, format)
                && ComparatorUtils.equals(((DataSheet) ob).borderColor, borderColor);
    }

    /**
     * The format is copied because a java.text.Format can be changed through its setters; the
     * Color is immutable and can be shared by the clone.
     */
    public Object clone() throws CloneNotSupportedException {
        DataSheet cloned = (DataSheet) super.clone();
        if (format != null) {
            cloned.format = (Format) format.clone();
        }
        return cloned;
    }
}
