package com.fr.parser;

import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

import java.util.List;

/**
 * A formula's reference into another sheet of the book, as "'Sheet2'!A1:B3": the sheet's name and
 * the reference taken in it. Its value is what the calculator's name spaces give for it.
 */
public class SheetIntervalLiteral extends Atom {

    private String sheetName;
    private Atom sheetAtom;

    public SheetIntervalLiteral(String sheetName, Atom sheetAtom) {
        this.sheetName = sheetName;
        this.sheetAtom = sheetAtom;
    }

    public String getSheetName() {
        return sheetName;
    }

    /**
     * The reference taken in the sheet.
     */
    public Atom getSheetAtom() {
        return sheetAtom;
    }

    /**
     * The literal is not computed here: the calculator resolves the whole literal, sheet name
     * included, as a variable.
     */
    public Object eval(CalculatorProvider cal) {
        return cal.resolveVariable(this);
    }

    /**
     * The range comes from the inner reference alone; the sheet name does not enter it.
     */
    public ColumnRowRange toColumnRowRange() {
        return sheetAtom.toColumnRowRange();
    }

    /**
     * The search goes into the inner reference as well, so atoms of the wanted type inside it are
     * found too.
     */
    public void trav4Hunt(Class type, List list) {
        super.trav4Hunt(type, list);
        sheetAtom.trav4Hunt(type, list);
    }

    public String toString() {
        return "'" + sheetName + "'!" + sheetAtom;
    }
}
