/*
 * Holds the paper size, margins and orientation of a page, and reads and writes them as XML.
 * Orientation is an attribute of the element itself and is left out when 0. Size and margin are
 * child tags whose lengths are written and read as long FU counts. After a round trip, the default
 * millimetre and inch lengths come back as FU instances.
 */
package com.fr.page.stable;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.PaperSettingProvider;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.MM;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The paper of a report's pages: its size, margins and orientation. A4 portrait with margins of
 * 0.27 inch at the top and bottom and 0.75 inch at the sides until set.
 */
public class PaperSetting implements PaperSettingProvider, XMLable {

    private PaperSize paperSize = new PaperSize(new MM(210), new MM(297));
    private Margin margin = new Margin(new INCH(0.27f), new INCH(0.75f), new INCH(0.27f), new INCH(0.75f));
    /**
     * 0 is the default and is not written to the XML; PaginateReportPageGenerator treats 1 as
     * landscape.
     */
    private int orientation = 0;

    public PaperSetting() {
    }

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            orientation = reader.getAttrAsInt("orientation", 0);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("PaperSize".equals(tagName)) {
                // A missing attribute reads as 0 FU.
                paperSize = new PaperSize(fu(reader, "width"), fu(reader, "height"));
            } else if ("Margin".equals(tagName)) {
                // Reads in the order top, left, bottom, right, the same order the Margin is built
                // in by the field default and the order writeXML writes.
                margin = new Margin(fu(reader, "top"), fu(reader, "left"), fu(reader, "bottom"), fu(reader, "right"));
            }
        }
    }

    private static UNIT fu(XMLableReader reader, String name) {
        return FU.getInstance(reader.getAttrAsLong(name, 0));
    }

    public void writeXML(XMLPrintWriter writer) {
        if (orientation != 0) {
            writer.attr("orientation", orientation);
        }
        writer.startTAG("PaperSize").attr("width", paperSize.getWidth().toFU())
                .attr("height", paperSize.getHeight().toFU()).end();
        writer.startTAG("Margin").attr("top", margin.getTop().toFU()).attr("left", margin.getLeft().toFU())
                .attr("bottom", margin.getBottom().toFU()).attr("right", margin.getRight().toFU()).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields, so the clone shares the same PaperSize and Margin
        // objects with this one.
        return super.clone();
    }
}
