package com.fr.report.write;

import com.fr.base.Formula;
import com.fr.data.SimpleVerifier;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A verifier whose check is a formula over the cells filled in: the check passes where the
 * formula gives true, and its message tells the user what is wrong where it does not. The fill-in
 * report checks it for each record the formula's cells expand to.
 */
public class ValueVerifier extends SimpleVerifier {

    private Formula formula;

    public ValueVerifier() {
    }

    public ValueVerifier(Formula formula, String message) {
        this.formula = formula;
        setMessage(message);
    }

    public Formula getFormula() {
        return formula;
    }

    public void setFormula(Formula formula) {
        this.formula = formula;
    }

    /**
     * Attributes are left to the superclass. A "Formula" child node replaces the formula with a
     * new one read from the XML; other child nodes are skipped.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            super.readXML(reader);
        } else if (reader.isChildNode() && "Formula".equals(reader.getTagName())) {
            formula = new Formula();
            reader.readXMLObject(formula);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (formula != null) {
            writer.startTAG("Formula");
            formula.writeXML(writer);
            writer.end();
        }
    }

    /**
     * The copy gets its own clone of the formula, so changing one verifier's formula leaves the
     * other's alone.
     */
    public Object clone() throws CloneNotSupportedException {
        ValueVerifier cloned = (ValueVerifier) super.clone();
        if (formula != null) {
            cloned.formula = (Formula) formula.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof ValueVerifier && super.equals(obj)
                && ComparatorUtils.equals(formula, ((ValueVerifier) obj).formula);
    }

    /**
     * Leaves the formula out. Verifiers that are equal also agree on the superclass's part, so
     * equal objects still get equal hashes.
     */
    public int hashCode() {
        return super.hashCode();
    }
}
