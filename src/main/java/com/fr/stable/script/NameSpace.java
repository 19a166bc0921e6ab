package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * Resolves the names a formula uses: variables, functions and related cells.
 */
public interface NameSpace {

    Object getRelateCellElements(ColumnRow columnRow, CalculatorProvider cal);

    Function getMethod(Object key, CalculatorProvider cal);

    /**
     * Null means this space does not know the key.
     */
    Object getVariable(Object key, CalculatorProvider cal);
}
