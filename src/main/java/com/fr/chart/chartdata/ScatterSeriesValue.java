/*
 * Holds one scatter series as three report values, for its name, its x values and its y values,
 * each read and written as an object under its own child tag. writeXML writes only those three
 * children, so the caller opens the enclosing ScatterSeriesValue element, and readXML is called
 * once for each child inside it.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseScatterSereisValue;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A series of a scatter chart as the report defines it: its name and the x and y of its
 * points, each a formula or a constant.
 */
public class ScatterSeriesValue implements BaseScatterSereisValue, XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ScatterSeriesValue";

    private Object seriesName;
    private Object seriesX;
    private Object seriesY;

    public ScatterSeriesValue() {
    }

    public ScatterSeriesValue(Object seriesName, Object seriesX, Object seriesY) {
        this.seriesName = seriesName;
        this.seriesX = seriesX;
        this.seriesY = seriesY;
    }

    public Object getScatterSeriesName() {
        return seriesName;
    }

    public Object getScatterSeriesX() {
        return seriesX;
    }

    public Object getScatterSeriesY() {
        return seriesY;
    }

    public void readXML(XMLableReader reader) {
        // Children are matched by tag name, so their order does not matter and an unknown tag is
        // ignored; a child missing from the XML leaves its field as it was.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("SeriesName".equals(tagName)) {
                seriesName = ChartBaseUtils.readObjectTag(reader);
            } else if ("SeriesX".equals(tagName)) {
                seriesX = ChartBaseUtils.readObjectTag(reader);
            } else if ("SeriesY".equals(tagName)) {
                seriesY = ChartBaseUtils.readObjectTag(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        ChartBaseUtils.writeObjectTag(writer, "SeriesName", seriesName);
        ChartBaseUtils.writeObjectTag(writer, "SeriesX", seriesX);
        ChartBaseUtils.writeObjectTag(writer, "SeriesY", seriesY);
    }

    public boolean equals(Object ob) {
        return ob instanceof ScatterSeriesValue
                && ComparatorUtils.equals(((ScatterSeriesValue) ob).seriesName, seriesName)
                && ComparatorUtils.equals(((ScatterSeriesValue) ob).seriesX, seriesX)
                && ComparatorUtils.equals(((ScatterSeriesValue) ob).seriesY, seriesY);
    }

    public Object clone() throws CloneNotSupportedException {
        // The shallow copy shares the three values with this series.
        return super.clone();
    }
}
