package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

import java.util.List;

/**
 * A part of a parsed formula.
 */
public interface Node {

    /**
     * The value of this part, its names resolved by the calculator.
     */
    Object eval(CalculatorProvider cal) throws UtilEvalError;

    /**
     * The formula text of this part.
     */
    String exString(CalculatorProvider cal);

    /**
     * Adds to the list every part of this one, itself included, that is of the type.
     */
    void trav4Hunt(Class type, List list);
}
