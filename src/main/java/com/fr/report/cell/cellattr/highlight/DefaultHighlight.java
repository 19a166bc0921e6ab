/*
 * Adds to AbstractHighlight a list of highlight actions, which action runs on the cell in list
 * order. In both reading and writing, the name and condition go through the superclass first, and
 * each action is then stored as a HighlightAction child, so the order survives a round trip.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A highlight that runs its actions, in order, on a cell whose condition holds.
 */
public class DefaultHighlight extends AbstractHighlight {

    private List<HighlightAction> actions = new ArrayList<HighlightAction>();

    public DefaultHighlight() {
    }

    public DefaultHighlight(String name, Condition condition) {
        setName(name);
        setCondition(condition);
    }

    public void addHighlightAction(HighlightAction action) {
        actions.add(action);
    }

    public void action(CellElement ce, Calculator calculator) {
        for (int i = 0; i < actions.size(); i++) {
            actions.get(i).action(ce, calculator);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // super.readXML has already taken the Name and Condition children; each HighlightAction
        // child appends one action, and an action that reads as null is dropped.
        if (reader.isChildNode() && "HighlightAction".equals(reader.getTagName())) {
            HighlightAction action = (HighlightAction) GeneralXMLTools.readXMLable(reader);
            if (action != null) {
                actions.add(action);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (int i = 0; i < actions.size(); i++) {
            GeneralXMLTools.writeXMLable(writer, actions.get(i), "HighlightAction");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DefaultHighlight cloned = (DefaultHighlight) super.clone();
        // A new list of cloned actions replaces the shared list that super.clone left, so changing
        // the clone's actions leaves this highlight's actions alone.
        cloned.actions = new ArrayList<HighlightAction>();
        for (int i = 0; i < actions.size(); i++) {
            cloned.actions.add((HighlightAction) actions.get(i).clone());
        }
        return cloned;
    }

    /**
     * Actions are compared as lists, in order; hashCode is inherited and goes by the name.
     */
    public boolean equals(Object obj) {
        return obj instanceof DefaultHighlight && super.equals(obj)
                && ComparatorUtils.equals(actions, ((DefaultHighlight) obj).actions);
    }
}
