/*
 * Holds how a series' data labels look, as a chart condition: the label text, position, guide
 * line, text attributes, and the formats for values and percents. readXML sorts the child tags by
 * name, and writeXML writes the same children inside an AttrContents tag, so the two must agree on
 * tag and attribute names. Equality compares all six fields. A clone copies the text attributes
 * and formats, so editing the clone leaves the original alone.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.text.Format;

/**
 * The labels of a series' points: the label text (with placeholders such as ${VALUE}), where the
 * label lies (6 outside the shape), whether a guide line leads to it, and its text attributes.
 */
public class AttrContents implements XMLable, DataSeriesCondition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrContents";

    /**
     * Null when no label text is set; then no seriesLabel attribute is written.
     */
    private String seriesLabel;
    private int position;
    private boolean isShowGuidLine;
    /**
     * Starts as a default TextAttr, so a document without a TextAttr child still reads with one.
     */
    private TextAttr textAttr = new TextAttr();
    private Format format;
    private Format percentFormat;

    public AttrContents() {
    }

    public AttrContents(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    public String getSeriesLabel() {
        return seriesLabel;
    }

    public void setSeriesLabel(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    public int getPosition() {
        return position;
    }

    public boolean isShowGuidLine() {
        return isShowGuidLine;
    }

    /**
     * The format the value is written in, in the label.
     */
    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    /**
     * The format the percent is written in, in the label.
     */
    public Format getPercentFormat() {
        return percentFormat;
    }

    public void setPercentFormat(Format percentFormat) {
        this.percentFormat = percentFormat;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    /**
     * Reads the label, position and guide line from the "Attr" child and the text attributes
     * from the "TextAttr" child.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if ("Attr".equals(reader.getTagName())) {
                // Missing attributes give a null label, position 0 and no guide line; the guide
                // line is stored under the name showLine.
                this.seriesLabel = reader.getAttrAsString("seriesLabel", null);
                this.position = reader.getAttrAsInt("position", 0);
                this.isShowGuidLine = reader.getAttrAsBoolean("showLine", false);
            } else if (TextAttr.XML_TAG.equals(reader.getTagName())) {
                // The TextAttr that readXMLObject reads replaces the default one.
                this.textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
            } else if ("Format".equals(reader.getTagName())) {
                // A Format directly under AttrContents is the value format; the percent format is
                // nested one level deeper.
                this.format = BaseXMLUtils.readFormat(reader);
            } else if ("PercentFormat".equals(reader.getTagName())) {
                // A nested reader is needed because the percent format sits in a Format child of
                // PercentFormat; it sets the outer field directly.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "Format".equals(reader.getTagName())) {
                            percentFormat = BaseXMLUtils.readFormat(reader);
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Position and guide line are always written, and the label only when it is not null.
        writer.startTAG("Attr").attr("position", position).attr("showLine", isShowGuidLine);
        if (seriesLabel != null) {
            writer.attr("seriesLabel", seriesLabel);
        }
        writer.end();
        // A null textAttr writes nothing and reads back as a default TextAttr, not null.
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        BaseXMLUtils.writeFormat(writer, format);
        if (percentFormat != null) {
            // The wrapper tag lets readXML tell the percent format apart from the value format.
            writer.startTAG("PercentFormat");
            BaseXMLUtils.writeFormat(writer, percentFormat);
            writer.end();
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof AttrContents && ComparatorUtils.equals(((AttrContents) ob).seriesLabel, seriesLabel)
                && ((AttrContents) ob).position == position && ((AttrContents) ob).isShowGuidLine == isShowGuidLine
                && ComparatorUtils.equals(((AttrContents) ob).textAttr, textAttr)
                && ComparatorUtils.equals(((AttrContents) ob).format, format)
                && ComparatorUtils.equals(((AttrContents) ob).percentFormat, percentFormat);
    }

    public Object clone() throws CloneNotSupportedException {
        // Text attributes and formats are cloned rather than shared, so changing the copy's ones
        // leaves these alone; null fields stay null from the field copy.
        AttrContents cloned = (AttrContents) super.clone();
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        if (format != null) {
            cloned.format = (Format) format.clone();
        }
        if (percentFormat != null) {
            cloned.percentFormat = (Format) percentFormat.clone();
        }
        return cloned;
    }
}
