package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;

/**
 * How a text of a chart is written: its font, its rotation in degrees and its horizontal
 * alignment (a SwingConstants value).
 */
public class TextAttr implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "TextAttr";

    private FRFont frFont = FRFont.getInstance();
    private int rotation;
    private int alignText;

    public TextAttr() {
    }

    public TextAttr(FRFont frFont) {
        this.frFont = frFont;
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }

    /**
     * Keeps the font but writes in the color.
     */
    public void setFRFontColor(Color color) {
        // The font is replaced by the one applyForeground returns, so only the color changes.
        this.frFont = frFont.applyForeground(color);
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getAlignText() {
        return alignText;
    }

    public void setAlignText(int alignText) {
        this.alignText = alignText;
    }

    /**
     * {"font": CSS font, "color": "#rrggbb", "rotation", "alignText"}.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        if (frFont != null) {
            // Each style word carries its own trailing space, giving e.g. "italic bold 12.0pt
            // Arial". getSize2D is a float, hence "12.0pt".
            String style = (frFont.isItalic() ? "italic " : "") + (frFont.isBold() ? "bold " : "");
            js.put("font", style + frFont.getSize2D() + "pt " + frFont.getName());
            // The mask drops the alpha byte and %06x pads to six digits: 0xFF0000FF gives
            // "#0000ff".
            js.put("color", String.format("#%06x", frFont.getForeground().getRGB() & 0xFFFFFF));
        }
        js.put("rotation", rotation);
        js.put("alignText", alignText);
        return js;
    }

    /**
     * Reads the rotation and alignment from the "Attr" child and the font from "FRFont". Read at
     * an element that wraps a "TextAttr" element, it reads that one.
     */
    public void readXML(XMLableReader reader) {
        // Only child elements carry data, so the element's own start is skipped.
        if (!reader.isChildNode()) {
            return;
        }
        // A wrapping element hands the nested TextAttr back to this reader, whose children then
        // arrive here.
        if (XML_TAG.equals(reader.getTagName())) {
            reader.readXMLObject(this);
        } else if ("Attr".equals(reader.getTagName())) {
            // A missing attribute reads as 0, the same as an unset field.
            rotation = reader.getAttrAsInt("rotation", 0);
            alignText = reader.getAttrAsInt("alignText", 0);
        } else if ("FRFont".equals(reader.getTagName())) {
            frFont = BaseXMLUtils.readFRFont(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Attr is always written, so rotation and alignment survive even when they are 0. The font
        // element is left out when there is no font.
        writer.startTAG("Attr").attr("rotation", rotation).attr("alignText", alignText).end();
        if (frFont != null) {
            BaseXMLUtils.writeFRFont(writer, frFont);
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof TextAttr
                && ComparatorUtils.equals(((TextAttr) ob).frFont, this.frFont)
                && ((TextAttr) ob).rotation == this.rotation
                && ((TextAttr) ob).alignText == this.alignText;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
