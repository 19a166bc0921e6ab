package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The labels of a series' points: the label text (with placeholders such as ${VALUE}), where the
 * label lies (6 outside the shape), whether a guide line leads to it, and its text attributes.
 */
public class AttrContents implements XMLable, DataSeriesCondition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrContents";

    private String seriesLabel;
    private int position;
    private boolean isShowGuidLine;
    private TextAttr textAttr;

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
                this.seriesLabel = reader.getAttrAsString("seriesLabel", null);
                this.position = reader.getAttrAsInt("position", 0);
                this.isShowGuidLine = reader.getAttrAsBoolean("showLine", false);
            } else if (TextAttr.XML_TAG.equals(reader.getTagName())) {
                this.textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("position", position).attr("showLine", isShowGuidLine);
        if (seriesLabel != null) {
            writer.attr("seriesLabel", seriesLabel);
        }
        writer.end();
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        AttrContents cloned = (AttrContents) super.clone();
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        return cloned;
    }
}
