/*
 * Holds a series' fill as a chart condition. BaseXMLUtils writes the background inside an
 * AttrBackground tag, and it is read back from the "Background" child. A clone gets its own copy
 * of the background.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The background a series' shapes are filled with.
 */
public class AttrBackground implements XMLable, DataSeriesCondition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrBackground";

    /**
     * Null after the no-argument constructor, until readXML or the other constructor sets it.
     */
    private Background seriesBackground;

    public AttrBackground() {
    }

    public AttrBackground(Background seriesBackground) {
        this.seriesBackground = seriesBackground;
    }

    public Background getSeriesBackground() {
        return seriesBackground;
    }

    /**
     * Reads the background from the "Background" child.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
            this.seriesBackground = BaseXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        BaseXMLUtils.writeBackground(writer, seriesBackground);
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof AttrBackground && ComparatorUtils.equals(((AttrBackground) ob).seriesBackground, this.seriesBackground);
    }

    public Object clone() throws CloneNotSupportedException {
        // The background is cloned too, so changing the copy's background leaves this one alone; a
        // null background stays null from the field copy.
        AttrBackground cloned = (AttrBackground) super.clone();
        if (seriesBackground != null) {
            cloned.seriesBackground = (Background) seriesBackground.clone();
        }
        return cloned;
    }
}
