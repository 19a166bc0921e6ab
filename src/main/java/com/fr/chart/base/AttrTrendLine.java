/*
 * Collects trend lines in order, from add or from readXML, which reads one ConditionTrendLine per
 * child element of that tag and ignores any other child. writeXML nests each line's own element
 * inside an AttrTrendLine element in list order, so reading it back yields the same sequence.
 * Equality compares the lists, and clone copies each line, so the two objects share no trend line.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The trend lines drawn for a series.
 */
public class AttrTrendLine implements XMLable, DataSeriesCondition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrTrendLine";

    /**
     * Entries are always ConditionTrendLine, which get casts them to.
     */
    private List lines = new ArrayList();

    public void add(ConditionTrendLine line) {
        lines.add(line);
    }

    public int size() {
        return lines.size();
    }

    public ConditionTrendLine get(int index) {
        return (ConditionTrendLine) lines.get(index);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && ConditionTrendLine.XML_TAG.equals(reader.getTagName())) {
            lines.add(reader.readXMLObject(new ConditionTrendLine()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < lines.size(); i++) {
            get(i).writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof AttrTrendLine && ComparatorUtils.equals(((AttrTrendLine) ob).lines, lines);
    }

    public Object clone() throws CloneNotSupportedException {
        AttrTrendLine cloned = (AttrTrendLine) super.clone();
        cloned.lines = new ArrayList();
        for (int i = 0; i < lines.size(); i++) {
            // Cloning each line, not just the list, lets the copy's lines be edited without
            // touching this object's lines.
            cloned.lines.add(get(i).clone());
        }
        return cloned;
    }
}
