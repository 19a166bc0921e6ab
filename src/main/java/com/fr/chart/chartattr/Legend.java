/*
 * Holds a legend's position and item font on top of the background and border from GeneralInfo.
 * createLegendGlyph builds a LegendGlyph for given items, carrying all of these settings. XML
 * writes a Legend element containing the base content, then an Attr with the position, then the
 * font. readXML lets the base class see each child first, then picks out Attr and FRFont.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseXMLUtils;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The legend of a plot: where it lies (the positions of LegendGlyph), the font of its items,
 * and its background and border.
 */
public class Legend extends GeneralInfo {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Legend";

    private int position = LegendGlyph.RIGHT;
    private FRFont font = FRFont.getInstance();

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public FRFont getFont() {
        return font;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    /**
     * The glyph of the legend showing the items.
     */
    public LegendGlyph createLegendGlyph(LegendItem[] items) {
        LegendGlyph glyph = new LegendGlyph(items);
        // The glyph is handed this legend itself as its general info, for the background and
        // border.
        glyph.setGeneralInfo(this);
        glyph.setPosition(position);
        glyph.setFont(font);
        return glyph;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attr".equals(tagName)) {
                // A missing position falls back to RIGHT, the same as the field default.
                position = reader.getAttrAsInt("position", LegendGlyph.RIGHT);
            } else if ("FRFont".equals(tagName)) {
                font = BaseXMLUtils.readFRFont(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The base content is written inside the Legend element, ahead of the position and font.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Attr").attr("position", position).end();
        // The font is written unconditionally, so it is expected to be set.
        BaseXMLUtils.writeFRFont(writer, font);
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof Legend && super.equals(ob) && ((Legend) ob).position == position
                && ComparatorUtils.equals(((Legend) ob).font, font);
    }
}
