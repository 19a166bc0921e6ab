package com.fr.parser;

import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

import java.util.List;

/**
 * A formula's reference to cells taken on the current page only, rather than on the whole
 * calculated report: the reference it wraps. Its value is what the calculator's name spaces give
 * for it.
 */
public class ColumnRowRangeInPage extends Atom {

    private Atom atom;

    public ColumnRowRangeInPage(Atom atom) {
        this.atom = atom;
    }

    /**
     * The reference taken on the page.
     */
    public Atom getAtom() {
        return atom;
    }

    /**
     * The calculator resolves the wrapper itself, so it can tell the page-only reference from a
     * plain one.
     */
    public Object eval(CalculatorProvider cal) {
        return cal.resolveVariable(this);
    }

    /**
     * The range is the inner reference's own.
     */
    public ColumnRowRange toColumnRowRange() {
        return atom.toColumnRowRange();
    }

    /**
     * The inner reference is searched too, so matches inside it are found.
     */
    public void trav4Hunt(Class type, List list) {
        super.trav4Hunt(type, list);
        atom.trav4Hunt(type, list);
    }

    public String toString() {
        return "PAGE(" + atom + ")";
    }
}
