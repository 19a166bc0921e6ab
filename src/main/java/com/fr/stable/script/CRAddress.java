package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * A formula's reference to the place of a cell's current box among the boxes of its cell, as
 * "&amp;A1"; its value is what the calculator's name spaces give for it.
 */
public class CRAddress extends Atom {

    private ColumnRow target;

    public CRAddress(ColumnRow target) {
        this.target = target;
    }

    public ColumnRow getTarget() {
        return target;
    }

    /**
     * As a range it is the target cell alone, without the & form.
     */
    public ColumnRowRange toColumnRowRange() {
        return ColumnRowRange.columnRow2Range(target);
    }

    public Object eval(CalculatorProvider cal) {
        return cal.resolveVariable(this);
    }

    /**
     * Equality and hashing follow the text, so two addresses of the same target, both "&A1", are
     * equal.
     */
    public boolean equals(Object obj) {
        return obj instanceof CRAddress && toString().equals(obj.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return "&" + target;
    }
}
