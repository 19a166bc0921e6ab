/*
 * Pairs a display name with a condition, and reads, writes, copies and compares that pair as XML
 * data; CustomGrouper holds an array of them, using each condition to pick rows and each display
 * name as the group's value.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * One group of a custom grouping: the rows whose values meet the condition, shown under the
 * display name.
 */
public class ConditionGroup implements XMLable {

    public static final String XML_TAG = "ConditionGroup";

    private String display;
    private Condition condition;

    public ConditionGroup() {
    }

    public ConditionGroup(String display, Condition condition) {
        this.display = display;
        this.condition = condition;
    }

    public String getDisplay() {
        return display;
    }

    public Condition getCondition() {
        return condition;
    }

    /**
     * Called once for the element's attributes, which give the display name, and again for each
     * child node; only a child tagged Condition is read, and any other child is ignored.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            display = reader.getAttrAsString("display", null);
        } else if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            condition = DataCoreXmlUtils.readXMLCondition(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("display", display);
        DataCoreXmlUtils.writeXMLCondition(writer, condition);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ConditionGroup cloned = (ConditionGroup) super.clone();
        // The condition is copied so that the clone's condition can be changed without touching
        // this one; a null condition stays null.
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ConditionGroup && ComparatorUtils.equals(display, ((ConditionGroup) o).display)
                && ComparatorUtils.equals(condition, ((ConditionGroup) o).condition);
    }

    /**
     * Hashes the display name only, so groups that equal each other also hash alike.
     */
    public int hashCode() {
        return display == null ? 0 : display.hashCode();
    }
}
