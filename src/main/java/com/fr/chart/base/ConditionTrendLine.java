/*
 * Wraps a single TrendLine, a fresh one unless the constructor gives one, and writes its element
 * nested inside a ConditionTrendLine element. readXML replaces the line with the one read from a
 * TrendLine child; with no such child the default line stays. Equality compares the wrapped lines,
 * and clone copies the line as well.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * One trend line that a condition of a plot draws for its series.
 */
public class ConditionTrendLine implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ConditionTrendLine";

    private TrendLine line = new TrendLine();

    public ConditionTrendLine() {
    }

    public ConditionTrendLine(TrendLine line) {
        this.line = line;
    }

    public TrendLine getLine() {
        return line;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && TrendLine.XML_TAG.equals(reader.getTagName())) {
            line = (TrendLine) reader.readXMLObject(new TrendLine());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        line.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof ConditionTrendLine && ComparatorUtils.equals(((ConditionTrendLine) ob).line, line);
    }

    public Object clone() throws CloneNotSupportedException {
        ConditionTrendLine cloned = (ConditionTrendLine) super.clone();
        // Without this copy the clone would share the TrendLine, and an edit to one would show in
        // the other.
        cloned.line = (TrendLine) line.clone();
        return cloned;
    }
}
