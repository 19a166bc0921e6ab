package com.fr.base.present;

import com.fr.stable.ColumnRow;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;

/**
 * Base of the presents: shows the value as it is and depends on nothing.
 */
public abstract class AbstractPresent implements Present {

    /**
     * The value itself.
     */
    public Object present(Object value, Calculator calculator) {
        return value;
    }

    /**
     * Nothing to record, as there is no formula.
     */
    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
    }

    public String[] dependence(CalculatorProvider ca) {
        // A new empty array on each call, so callers may change it.
        return new String[0];
    }

    /**
     * A shallow copy; subclasses holding mutable fields must copy those themselves.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
