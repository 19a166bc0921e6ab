/*
 * Holds the hyperlinks of one cell in an array that is never null, read from and written to a
 * NameJavaScriptGroup element with one NameJavaScript child per link. readXML appends a link for
 * each child, so reading into a group that already holds links adds to them. analyzeCorrelative
 * and modFormulaString walk the same links, skipping null links and scripts, to reach parameter
 * values: the first records the cells formulas depend on, the second shifts references. Cloning
 * copies each link along with its script.
 */
package com.fr.js;

import com.fr.base.Formula;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The hyperlinks of a cell, in order.
 */
public class NameJavaScriptGroup implements XMLable {

    /**
     * Never null: the constructor turns null into an empty array, and readXML replaces it with a
     * copy one longer.
     */
    private NameJavaScript[] nameHyperlinks;

    public NameJavaScriptGroup() {
        this(null);
    }

    public NameJavaScriptGroup(NameJavaScript[] nameHyperlinks) {
        this.nameHyperlinks = nameHyperlinks == null ? new NameJavaScript[0] : nameHyperlinks;
    }

    public int size() {
        return nameHyperlinks.length;
    }

    public NameJavaScript getNameHyperlink(int index) {
        return nameHyperlinks[index];
    }

    /**
     * Records, as the cells of the current cell's formulas depend on, the cells that the formula
     * parameters of the hyperlinks refer to from the current cell.
     */
    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
        for (int i = 0; i < nameHyperlinks.length; i++) {
            JavaScript js = nameHyperlinks[i] == null ? null : nameHyperlinks[i].getJavaScript();
            ParameterProvider[] parameters = js == null ? null : js.getParameters();
            for (int j = 0; parameters != null && j < parameters.length; j++) {
                Object value = parameters[j].getValue();
                if (value instanceof Formula) {
                    // Relation creation is switched on just for this evaluation and off straight
                    // after, so only these formula evaluations record relations for currentCr.
                    exTool.setCreateRelation(true);
                    calculator.exStatement(currentCr, ((Formula) value).getPureContent());
                    exTool.setCreateRelation(false);
                }
            }
        }
    }

    /**
     * The copy has copies of the hyperlinks and their scripts.
     */
    /**
     * Moves the cell references in the formulas the scripts' parameters hold.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        for (int i = 0; i < nameHyperlinks.length; i++) {
            JavaScript js = nameHyperlinks[i] == null ? null : nameHyperlinks[i].getJavaScript();
            ParameterProvider[] parameters = js == null ? null : js.getParameters();
            for (int j = 0; parameters != null && j < parameters.length; j++) {
                // mod_object gets every parameter value, not only formulas, so deciding what to
                // move is left to it.
                mod.mod_object(parameters[j].getValue());
            }
        }
    }

    /**
     * Reads a "NameJavaScript" element for each hyperlink: its name and its script.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "NameJavaScript".equals(reader.getTagName())) {
            final String name = reader.getAttrAsString("name", null);
            // A one-element array lets the anonymous reader hand the script back, since a captured
            // local must be final; it stays null when there is no JavaScript child.
            final JavaScript[] script = new JavaScript[1];
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "JavaScript".equals(reader.getTagName())) {
                        script[0] = (JavaScript) GeneralXMLTools.readXMLable(reader);
                    }
                }
            });
            // Grows the array by one for each element read: the third link copies the two before
            // it and lands at index 2.
            NameJavaScript[] links = new NameJavaScript[nameHyperlinks.length + 1];
            System.arraycopy(nameHyperlinks, 0, links, 0, nameHyperlinks.length);
            links[nameHyperlinks.length] = new NameJavaScript(name, script[0]);
            nameHyperlinks = links;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("NameJavaScriptGroup");
        for (int i = 0; i < nameHyperlinks.length; i++) {
            // Null links are skipped, so after a write and a read the group is shorter by their
            // count.
            if (nameHyperlinks[i] == null) {
                continue;
            }
            writer.startTAG("NameJavaScript").attr("name", nameHyperlinks[i].getName());
            if (nameHyperlinks[i].getJavaScript() != null) {
                // A link without a script is written as an empty NameJavaScript element and reads
                // back with a null script.
                GeneralXMLTools.writeXMLable(writer, nameHyperlinks[i].getJavaScript(), "JavaScript");
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        NameJavaScriptGroup cloned = (NameJavaScriptGroup) super.clone();
        // A fresh array, so replacing a link in the clone leaves this group's array as it was;
        // null slots stay null.
        cloned.nameHyperlinks = new NameJavaScript[nameHyperlinks.length];
        for (int i = 0; i < nameHyperlinks.length; i++) {
            cloned.nameHyperlinks[i] = nameHyperlinks[i] == null ? null : (NameJavaScript) nameHyperlinks[i].clone();
        }
        return cloned;
    }
}
