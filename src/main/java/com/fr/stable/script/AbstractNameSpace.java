/*
 * Implements the three NameSpace lookups (cell elements by ColumnRow, functions and variables by
 * key) as stubs that ignore both arguments and return null.
 */
package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * Name space that resolves nothing; subclasses override what they support.
 */
public abstract class AbstractNameSpace implements NameSpace {

    @Override
    public Object getRelateCellElements(ColumnRow columnRow, CalculatorProvider cal) {
        return null;
    }

    @Override
    public Function getMethod(Object key, CalculatorProvider cal) {
        return null;
    }

    @Override
    public Object getVariable(Object key, CalculatorProvider cal) {
        return null;
    }
}
