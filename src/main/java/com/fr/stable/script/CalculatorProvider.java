package com.fr.stable.script;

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

    Object eval(FormulaProvider formula) throws UtilEvalError;
}
