/*
 * Adds to a chart hyperlink the pop-up's width, height and title and the chart collection it
 * shows, and carries them through XML, equality and cloning. readXML runs once per child node and
 * passes each node to the parent first. A PopHyperAttr node sets the size and title, and a
 * ChartCollection node sets the charts. writeXML writes the parent's content, then PopHyperAttr,
 * then the collection.
 */
package com.fr.chart.web;

import com.fr.base.chart.BaseChartCollection;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.ChartHyperlink;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A chart hyperlink that pops a dialog up showing another chart, of its width and height, under
 * its title.
 */
public class ChartHyperPoplink extends ChartHyperlink {

    public static final String XML_TAG = "ChartHyperPoplink";
    private static final int DEFAULT_WIDTH = 500;
    private static final int DEFAULT_HEIGHT = 270;

    /**
     * Null until set or read. While it is null, no ChartCollection node is written and clone
     * leaves it null.
     */
    private BaseChartCollection chartCollection;
    /**
     * The size is 500 by 270 unless set or read from XML.
     */
    private int width = DEFAULT_WIDTH;
    private int height = DEFAULT_HEIGHT;
    private String chartDigTitle = "";

    public BaseChartCollection getChartCollection() {
        return chartCollection;
    }

    public void setChartCollection(BaseChartCollection chartCollection) {
        this.chartCollection = chartCollection;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getChartDigTitle() {
        return chartDigTitle;
    }

    public void setChartDigTitle(String chartDigTitle) {
        this.chartDigTitle = chartDigTitle;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "PopHyperAttr".equals(reader.getTagName())) {
            // A missing width or height attribute falls back to 500 or 270, and a missing title to
            // the empty string.
            width = reader.getAttrAsInt("width", DEFAULT_WIDTH);
            height = reader.getAttrAsInt("height", DEFAULT_HEIGHT);
            chartDigTitle = reader.getAttrAsString("title", "");
        } else if (reader.isChildNode() && "ChartCollection".equals(reader.getTagName())) {
            Object collection = GeneralXMLTools.readXMLable(reader);
            // A node that reads as some other type leaves the collection as it was.
            if (collection instanceof BaseChartCollection) {
                chartCollection = (BaseChartCollection) collection;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("PopHyperAttr").attr("width", width).attr("height", height)
                .attr("title", chartDigTitle).end();
        // A collection that is null or cannot write XML is left out of the output.
        if (chartCollection instanceof XMLWriter) {
            GeneralXMLTools.writeXMLable(writer, (XMLWriter) chartCollection, "ChartCollection");
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof ChartHyperPoplink && super.equals(obj)
                && ((ChartHyperPoplink) obj).width == width && ((ChartHyperPoplink) obj).height == height
                && ComparatorUtils.equals(((ChartHyperPoplink) obj).chartDigTitle, chartDigTitle)
                && ComparatorUtils.equals(((ChartHyperPoplink) obj).chartCollection, chartCollection);
    }

    public Object clone() throws CloneNotSupportedException {
        ChartHyperPoplink cloned = (ChartHyperPoplink) super.clone();
        // The collection is cloned so the copy's charts can be changed apart from the original's.
        if (chartCollection != null) {
            cloned.chartCollection = (BaseChartCollection) chartCollection.clone();
        }
        return cloned;
    }
}
