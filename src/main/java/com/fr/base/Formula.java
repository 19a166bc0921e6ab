package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.FormulaProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A cell value that is a formula: its text, as "=A1+1", and the result it gave when it was last
 * calculated. The flags tell whether the formula stays in the result report, and whether it stays
 * there for writing or analysing.
 */
public class Formula implements FormulaProvider, XMLable, ColumnRowRelated {

    private String content;
    private Object result;
    private boolean reserveInResult;
    private boolean reserveOnWriteOrAnaly;

    public Formula() {
        // Starts with an empty text rather than null.
        this("");
    }

    public Formula(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The formula text without its leading "="; null for null.
     */
    public static String getPureFormulaContent(String content) {
        return content != null && content.startsWith("=") ? content.substring(1) : content;
    }

    public String getPureContent() {
        // Same as getPureFormulaContent(content): "=A1+1" gives "A1+1", while "A1" stays "A1".
        return content != null && content.startsWith("=") ? content.substring(1) : content;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public boolean isReserveInResult() {
        return reserveInResult;
    }

    public void setReserveInResult(boolean reserveInResult) {
        this.reserveInResult = reserveInResult;
    }

    public boolean isReserveOnWriteOrAnaly() {
        return reserveOnWriteOrAnaly;
    }

    public void setReserveOnWriteOrAnaly(boolean reserveOnWriteOrAnaly) {
        this.reserveOnWriteOrAnaly = reserveOnWriteOrAnaly;
    }

    /**
     * Moves the cell references of the formula to follow the column or row change.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        // The whole content, "=" included, goes to mod_fm_statement, and the new content always
        // gets a leading "=".
        content = "=" + mod.mod_fm_statement(content);
    }

    /**
     * The names of the cells and parameters the formula refers to.
     */
    public String[] dependence(CalculatorProvider ca) {
        // The calculator is not used; the dependence comes from the text alone.
        return BaseScriptUtils.getDependenceByFormula(content);
    }

    /**
     * The cells the formula refers to; none when it can't be parsed.
     */
    public ColumnRow[] getRelatedColumnRows() {
        try {
            return CalculatorUtils.relatedColumnRowArray(content);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return new ColumnRow[0];
        }
    }

    /**
     * Reads the text and the flags from the "Attributes" element; the result is not kept.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attributes".equals(reader.getTagName())) {
            reserveInResult = reader.getAttrAsBoolean("reserveInResult", false);
            reserveOnWriteOrAnaly = reader.getAttrAsBoolean("reserveOnWriteOrAnaly", false);
            String text = reader.getElementValue();
            // A missing text becomes "", so a read never leaves content null.
            content = text == null ? "" : text;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("reserveInResult", reserveInResult)
                .attr("reserveOnWriteOrAnaly", reserveOnWriteOrAnaly).textNode(content).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the result object with this formula.
        return super.clone();
    }

    public boolean equals(Object obj) {
        // The result is left out, so two formulas with the same text and flags are equal whatever
        // they last calculated.
        return obj instanceof Formula
                && ComparatorUtils.equals(content, ((Formula) obj).content)
                && reserveInResult == ((Formula) obj).reserveInResult
                && reserveOnWriteOrAnaly == ((Formula) obj).reserveOnWriteOrAnaly;
    }

    public int hashCode() {
        // Hashes the content only; equal formulas share it, so this agrees with equals.
        return content == null ? 0 : content.hashCode();
    }

    /**
     * The formula text.
     */
    public String toString() {
        return content;
    }
}
