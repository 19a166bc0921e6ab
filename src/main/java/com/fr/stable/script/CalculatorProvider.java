package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.UtilEvalError;

/**
 * What evaluates formulas, as the name spaces and nodes see it.
 */
public interface CalculatorProvider {

    /**
     * The value that the name spaces give the name, or null when none knows it.
     */
    Object resolveVariable(Object key);

    /**
     * The function that the name spaces give the name, or a built-in one; null when there is none.
     */
    Function resolveMethod(Object name);

    /**
     * The result may still be a cell element. evalValue turns it into its value.
     */
    Object eval(String statement) throws UtilEvalError;

    Object eval(FormulaProvider formula) throws UtilEvalError;

    /**
     * The value of the statement, a result such as a cell element turned into its value.
     */
    Object evalValue(String statement) throws UtilEvalError;

    /**
     * The statement as evaluated at the cell; null when it is not a formula.
     */
    String exStatement(ColumnRow columnRow, String statement);

    /**
     * Adds a space for resolving names. Pair it with removeNameSpace, or it stays in effect for
     * later formulas.
     */
    void pushNameSpace(NameSpace nameSpace);

    void removeNameSpace(NameSpace nameSpace);

    /**
     * Calculator attributes hold shared state, such as the ExTool under ExTool.TAG.
     */
    Object getAttribute(Object key);
}
