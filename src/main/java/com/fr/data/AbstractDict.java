/*
 * Holds one optional condition for dictionary subclasses and forwards dependence lookup,
 * correlation analysis, XML and copying to it. Each of these calls does nothing, or gives an empty
 * result, when the condition is null. readXML is called per element and reacts only to a
 * "Condition" child.
 */
package com.fr.data;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Base of the dictionaries: keeps the condition that filters the entries shown.
 */
public abstract class AbstractDict implements Dictionary {

    protected Condition condition;

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * The names the condition needs.
     */
    public String[] dependence(CalculatorProvider ca) {
        // A null condition gives a new empty array rather than null, so callers can loop over the
        // result directly.
        return condition == null ? new String[0] : condition.dependence(ca);
    }

    /**
     * Nothing is kept between lookups here.
     */
    public void reset() {
    }

    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
        if (condition != null) {
            condition.analyzeCorrelative(calculator, exTool, currentCr);
        }
    }

    /**
     * Reads the condition from a "Condition" child.
     */
    public void readXML(XMLableReader reader) {
        // Any other element or attribute leaves the condition unchanged, and a later "Condition"
        // child replaces an earlier one.
        if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            condition = DataCoreXmlUtils.readCondition(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // With no condition nothing is written, so a fresh dictionary reading this XML back keeps
        // a null condition.
        if (condition != null) {
            DataCoreXmlUtils.writeXMLCondition(writer, condition);
        }
    }

    public boolean equals(Object obj) {
        // Only the condition is compared, and the other object may be any AbstractDict subclass.
        return obj instanceof AbstractDict && ComparatorUtils.equals(condition, ((AbstractDict) obj).condition);
    }

    /**
     * The copy holds a copy of the condition.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractDict cloned = (AbstractDict) super.clone();
        // Without this the copy would share the condition object, so changing one dictionary's
        // condition would change the other's.
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }
}
