/*
 * A scatter series with a bubble size added. The bubble name, x and y getters return the scatter
 * values, and the size is kept here. The size is read from and written to a "SeriesSize" child,
 * after the fields the scatter series handles, and equals compares it along with them.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseBubbleSeriesValue;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A series of a bubble chart as the report defines it: its name and the x, y and size of its
 * bubbles, each a formula or a constant.
 */
public class BubbleSeriesValue extends ScatterSeriesValue implements BaseBubbleSeriesValue {

    private static final long serialVersionUID = 1L;

    /**
     * Null after the no-argument constructor until a "SeriesSize" tag is read.
     */
    private Object seriesSize;

    public BubbleSeriesValue() {
    }

    public BubbleSeriesValue(Object seriesName, Object seriesX, Object seriesY, Object seriesSize) {
        super(seriesName, seriesX, seriesY);
        this.seriesSize = seriesSize;
    }

    public Object getBubbleSereisName() {
        return getScatterSeriesName();
    }

    public Object getBubbleSeriesX() {
        return getScatterSeriesX();
    }

    public Object getBubbleSeriesY() {
        return getScatterSeriesY();
    }

    public Object getBubbleSeriesSize() {
        return seriesSize;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Other child tags are handled by the scatter series before this check.
        if (reader.isChildNode() && "SeriesSize".equals(reader.getTagName())) {
            seriesSize = ChartBaseUtils.readObjectTag(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Written after the scatter fields, under the same tag name that the read step looks for.
        ChartBaseUtils.writeObjectTag(writer, "SeriesSize", seriesSize);
    }

    public boolean equals(Object ob) {
        // The size is compared in a null-tolerant way on top of the scatter series comparison.
        return ob instanceof BubbleSeriesValue && super.equals(ob)
                && ComparatorUtils.equals(((BubbleSeriesValue) ob).seriesSize, seriesSize);
    }
}
