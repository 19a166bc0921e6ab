package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * A function that a formula calls by name.
 */
public interface Function {

    /**
     * The function's value for the values of its arguments.
     */
    Object run(Object[] args, CalculatorProvider cal) throws UtilEvalError;
}
