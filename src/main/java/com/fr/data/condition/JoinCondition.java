/*
 * Pairs a join code with a condition so a ListCondition can combine its entries in order, each
 * join saying how the entry attaches to those before it. readXML treats attribute passes and
 * child-node passes separately: the join comes from an attribute, the condition from a "Condition"
 * child. writeXML produces the matching element, and analyzeCorrelative, clone and writeXML all
 * skip a null condition.
 */
package com.fr.data.condition;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * One entry of a {@link ListCondition}: a condition and how it joins the entries before it
 * (0 and, 1 or).
 */
public class JoinCondition implements XMLable {

    /**
     * 0 when built by the no-argument constructor or when the "join" attribute is absent.
     */
    private int join;
    private Condition condition;

    /**
     * Used when reading from XML: join starts at 0 and the condition at null until readXML fills
     * them.
     */
    public JoinCondition() {
    }

    public JoinCondition(int join, Condition condition) {
        this.join = join;
        this.condition = condition;
    }

    public int getJoin() {
        return join;
    }

    public Condition getCondition() {
        return condition;
    }

    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
        // A missing condition has no cells to relate, so it is skipped rather than failing.
        if (condition != null) {
            condition.analyzeCorrelative(calculator, exTool, currentCr);
        }
    }

    /**
     * Reads the join from "join" and the condition from the "Condition" child.
     */
    public void readXML(XMLableReader reader) {
        // An attribute pass never reads a condition; a missing "join" gives 0, which means and.
        if (reader.isAttr()) {
            join = reader.getAttrAsInt("join", 0);
        } else if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            condition = DataCoreXmlUtils.readCondition(reader);
        }
    }

    /**
     * Writes &lt;JoinCondition join="..."&gt; holding the condition.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("JoinCondition").attr("join", join);
        // An entry without a condition is written as an empty JoinCondition element and reads back
        // with a null condition.
        if (condition != null) {
            DataCoreXmlUtils.writeXMLCondition(writer, condition);
        }
        // Closes the tag opened by startTAG; the two must stay paired or the elements written
        // after this one would nest inside it.
        writer.end();
    }

    /**
     * The copy holds a copy of the condition.
     */
    public Object clone() throws CloneNotSupportedException {
        JoinCondition cloned = (JoinCondition) super.clone();
        if (condition != null) {
            // The join is a primitive already copied by super.clone; only the condition needs its
            // own copy to avoid sharing.
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        // Both parts must match, so entries (0, c) and (1, c) are unequal even with the same
        // condition.
        return obj instanceof JoinCondition
                && ((JoinCondition) obj).join == join
                && ComparatorUtils.equals(((JoinCondition) obj).condition, condition);
    }

    public int hashCode() {
        // Hashing only the join stays consistent with equals, since equal entries always share a
        // join; entries differing only in condition share a hash.
        return join;
    }
}
