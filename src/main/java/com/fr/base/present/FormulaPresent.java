/*
 * Evaluates a stored formula with the cell's value bound to the name "$$$" in the calculator, and
 * shows the result. The formula text is the present's only state, and it drives equality, hashing
 * and XML.
 */
package com.fr.base.present;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Shows a cell's value as a formula makes it: the formula reads the value as "$$$", e.g.
 * "=$$$ * 100 + '%'".
 */
public class FormulaPresent extends AbstractPresent {

    private String formulaContent;

    public FormulaPresent() {
    }

    public FormulaPresent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    public String getFormulaContent() {
        return formulaContent;
    }

    public void setFormulaContent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    /**
     * The formula's result for the value (a formula value gives its result); an error is logged
     * and shows the value as it is.
     */
    public Object present(Object value, Calculator calculator) {
        if (formulaContent == null) {
            return value;
        }
        // A Formula value is replaced by its result, so the formula sees the computed value rather
        // than the Formula itself.
        Object v = value instanceof Formula ? ((Formula) value).getResult() : value;
        calculator.set("$$$", v);
        try {
            return calculator.evalValue(formulaContent);
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // The original value is returned, not its unwrapped result.
            return value;
        } finally {
            // Removed in finally, on success or error, so "$$$" does not stay bound for later
            // evaluations on the same calculator.
            calculator.remove("$$$");
        }
    }

    /**
     * The cell is not used: every cell gets the same result for the same value.
     */
    public Object present(Object value, Calculator calculator, ColumnRow cr) {
        return present(value, calculator);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Content".equals(reader.getTagName())) {
            formulaContent = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null formula writes no Content child, so it reads back as null and present passes
        // values through unchanged.
        if (formulaContent != null) {
            writer.startTAG("Content").textNode(formulaContent).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof FormulaPresent && ComparatorUtils.equals(formulaContent, ((FormulaPresent) obj).formulaContent);
    }

    public int hashCode() {
        return formulaContent == null ? 0 : formulaContent.hashCode();
    }
}
