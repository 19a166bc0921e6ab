package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.TitleGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * The title of a chart or an axis: a text or a formula, written with its text attribute.
 */
public class Title implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Title";

    /**
     * A new title has empty text and is visible.
     */
    private Object textObject = "";
    private TextAttr textAttr = new TextAttr();
    private boolean titleVisible = true;

    public Title() {
    }

    public Title(Object textObject) {
        this.textObject = textObject;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public boolean isTitleVisble() {
        return titleVisible;
    }

    /**
     * The glyph that writes the title on a chart; an empty one when the title is hidden.
     */
    public TitleGlyph createGlyph() {
        // A hidden title still gets a glyph, but with empty text. The axis title below shows its
        // text whatever the visibility.
        return new TitleGlyph(titleVisible ? toString() : "", copyOfTextAttr());
    }

    /**
     * The glyph that writes the title beside an axis.
     */
    public TitleGlyph createGlyph4AxisTitle() {
        return new TitleGlyph(toString(), copyOfTextAttr());
    }

    /**
     * The glyph gets its own text attribute, so changes made while drawing never reach the title.
     * A null attribute gives a fresh default one. If the copy fails, the same attribute is shared.
     */
    private TextAttr copyOfTextAttr() {
        try {
            return textAttr == null ? new TextAttr() : (TextAttr) textAttr.clone();
        } catch (CloneNotSupportedException e) {
            return textAttr;
        }
    }

    /**
     * Calculates a formula title with the calculator.
     */
    public void dealFormula(Calculator calculator) {
        // Plain text titles are left as they are.
        if (textObject instanceof Formula) {
            Utils.dealFormulaValue((Formula) textObject, calculator);
        }
    }

    /**
     * Adds a formula title to the order of calculation.
     */
    public void buidExecuteSequenceList(List list, Calculator calculator) {
        if (textObject instanceof Formula) {
            GeneralUtils.dealBuidExecuteSequence(textObject, list, calculator);
        }
    }

    /**
     * Moves the cell references of a formula title to follow the column or row change.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        if (textObject instanceof Formula) {
            ((Formula) textObject).modColumnRow(mod);
        }
    }

    /**
     * The cells and parameters a formula title refers to.
     */
    public String[] dependence(CalculatorProvider ca) {
        if (textObject instanceof Formula) {
            return ((Formula) textObject).dependence(ca);
        }
        // A plain text title depends on nothing. The result is an empty array, never null.
        return new String[0];
    }

    /**
     * Reads the text from the "O" child, the visibility from "TitleVisible" and the text
     * attribute from "TextAttr".
     */
    public void readXML(XMLableReader reader) {
        // The Title tag itself carries nothing; its data is in its children.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("O".equals(tagName)) {
            textObject = GeneralXMLTools.readObject(reader);
        } else if ("TitleVisible".equals(tagName)) {
            titleVisible = reader.getAttrAsBoolean("value", true);
        } else if (TextAttr.XML_TAG.equals(tagName)) {
            textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        GeneralXMLTools.writeObject(writer, textObject);
        writer.startTAG("TitleVisible").attr("value", titleVisible).end();
        // A null attribute writes no TextAttr child, so the title reads back with the default
        // attribute.
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        writer.end();
    }

    /**
     * The text the title shows: a calculated formula's result, else the formula's text, else the
     * text itself.
     */
    public String toString() {
        if (textObject instanceof Formula) {
            Formula formula = (Formula) textObject;
            // A formula not yet calculated shows its own text.
            return Utils.objectToString(formula.getResult() != null ? formula.getResult() : formula.getContent());
        }
        return Utils.objectToString(textObject);
    }

    public boolean equals(Object ob) {
        return ob instanceof Title
                && ComparatorUtils.equals(((Title) ob).textObject, this.textObject)
                && ComparatorUtils.equals(((Title) ob).textAttr, this.textAttr)
                && ((Title) ob).titleVisible == this.titleVisible;
    }

    public Object clone() throws CloneNotSupportedException {
        Title cloned = (Title) super.clone();
        // Text that cannot be copied is shared, such as a String, which never changes.
        if (textObject instanceof FCloneable) {
            cloned.textObject = ((FCloneable) textObject).clone();
        }
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        return cloned;
    }
}
