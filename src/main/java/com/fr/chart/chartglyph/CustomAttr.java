package com.fr.chart.chartglyph;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The attributes of the series of a custom plot that meet its condition (or of all, as the
 * default attributes), with how they are drawn: the renderer, 1 bars, 2 a line, 3 stacked bars,
 * 4 a line, 5 and 6 stacked areas.
 */
public class CustomAttr extends ConditionAttr {

    private static final long serialVersionUID = 1L;

    /**
     * Bars are drawn by default, including when the "renderer" attribute is missing on reading.
     */
    private int renderer = 1;

    public CustomAttr() {
    }

    public CustomAttr(int renderer) {
        this.renderer = renderer;
    }

    public int getRenderer() {
        return renderer;
    }

    public void setRenderer(int renderer) {
        this.renderer = renderer;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The superclass sees this same child first and ignores the "CustomAttr" tag.
        if (reader.isChildNode() && "CustomAttr".equals(reader.getTagName())) {
            renderer = reader.getAttrAsInt("renderer", 1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The renderer is written after the superclass' elements, inside the element the caller
        // starts.
        writer.startTAG("CustomAttr").attr("renderer", renderer).end();
    }

    public boolean equals(Object ob) {
        // Attributes with different renderers are never equal.
        return ob instanceof CustomAttr && super.equals(ob) && ((CustomAttr) ob).renderer == renderer;
    }
}
