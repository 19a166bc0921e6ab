/*
 * Holds the name and condition common to highlights, and handles everything that depends on them:
 * testing a cell, listing the condition's dependencies, XML, copying and comparison. Subclasses
 * add the actions. A missing condition makes eval false, makes dependence empty and makes
 * analyzeCorrelative do nothing.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A highlight with a name and a condition on the cell's value.
 */
public abstract class AbstractHighlight implements Highlight {

    private String name;
    private Condition condition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * True when the condition holds for the cell's value; a highlight without condition never
     * holds.
     */
    public boolean eval(CellElement ce, Calculator calculator) {
        return condition != null && condition.eval(ce.getValue(), calculator);
    }

    public String[] dependence(CalculatorProvider ca) {
        // Without a condition the highlight depends on nothing, so an empty array is returned.
        return condition == null ? new String[0] : condition.dependence(ca);
    }

    public void analyzeCorrelative(CalculatorProvider provider, ExTool exTool, ColumnRow currentCr) {
        if (condition != null) {
            condition.analyzeCorrelative(provider, exTool, currentCr);
        }
    }

    public void readXML(XMLableReader reader) {
        // Only child nodes are handled: a Name child sets the name from its text, and a Condition
        // child sets the condition. DefaultHighlight calls this first and then looks for its own
        // children.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Name".equals(tagName)) {
                name = reader.getElementValue();
            } else if ("Condition".equals(tagName)) {
                condition = (Condition) GeneralXMLTools.readXMLable(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The Name element is left out when there is no name, and reading then leaves the name
        // null.
        if (name != null) {
            writer.startTAG("Name").textNode(name).end();
        }
        GeneralXMLTools.writeXMLable(writer, condition, "Condition");
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractHighlight cloned = (AbstractHighlight) super.clone();
        // Only the condition is copied; the name string is shared, because strings can't change.
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof AbstractHighlight && ComparatorUtils.equals(name, ((AbstractHighlight) obj).name)
                && ComparatorUtils.equals(condition, ((AbstractHighlight) obj).condition);
    }

    public int hashCode() {
        // Hashes the name only, so highlights that are equal always hash alike.
        return name == null ? 0 : name.hashCode();
    }
}
