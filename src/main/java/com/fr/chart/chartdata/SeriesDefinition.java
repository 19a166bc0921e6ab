/*
 * Holds one chart series as two objects, its name and its value. In XML these form a
 * SeriesDefinition element with optional SeriesName and SeriesValue children, each wrapping one
 * object written by GeneralXMLTools. readXML is called once for each child element and hands the
 * child to an inner reader that picks up the object inside it. clone copies the name and the value
 * when they are FCloneable.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseSeriesDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * One series of a chart data definition: its name and its values, each a text, a column name or
 * a formula.
 */
public class SeriesDefinition implements BaseSeriesDefinition, XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "SeriesDefinition";

    private Object seriesName;
    private Object value;

    public SeriesDefinition() {
    }

    public SeriesDefinition(Object seriesName, Object value) {
        this.seriesName = seriesName;
        this.value = value;
    }

    public Object getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(Object seriesName) {
        this.seriesName = seriesName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Reads the name and the value from the "O" objects of the "SeriesName" and "SeriesValue"
     * children.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        // The tag name is captured in a final local so that the inner reader, which sees only the
        // nested O element, knows which field to set.
        final String tagName = reader.getTagName();
        if ("SeriesName".equals(tagName) || "SeriesValue".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    // Only O children are read; other nested tags are ignored.
                    if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                        Object obj = GeneralXMLTools.readObject(reader);
                        if ("SeriesName".equals(tagName)) {
                            seriesName = obj;
                        } else {
                            value = obj;
                        }
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A null name or value writes no child, so reading the element back leaves that field
        // null.
        if (seriesName != null) {
            writer.startTAG("SeriesName");
            GeneralXMLTools.writeObject(writer, seriesName);
            writer.end();
        }
        if (value != null) {
            writer.startTAG("SeriesValue");
            GeneralXMLTools.writeObject(writer, value);
            writer.end();
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof SeriesDefinition
                && ComparatorUtils.equals(((SeriesDefinition) ob).seriesName, this.seriesName)
                && ComparatorUtils.equals(((SeriesDefinition) ob).value, this.value);
    }

    public Object clone() throws CloneNotSupportedException {
        SeriesDefinition cloned = (SeriesDefinition) super.clone();
        // Only FCloneable parts are copied; any other object is shared between the clone and this
        // definition.
        if (seriesName instanceof FCloneable) {
            cloned.seriesName = ((FCloneable) seriesName).clone();
        }
        if (value instanceof FCloneable) {
            cloned.value = ((FCloneable) value).clone();
        }
        return cloned;
    }
}
