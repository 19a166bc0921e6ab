package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Lets one calculator see the variables of another: pushed on the first, it resolves a name as
 * the other calculator does.
 */
public class CalculatorNameSpace extends AbstractNameSpace {

    private Calculator calculator;

    public CalculatorNameSpace(Calculator calculator) {
        this.calculator = calculator;
    }

    /**
     * The given calculator is not used; the wrapped calculator is asked instead. If a calculator
     * were wrapped into itself, an unknown name would recurse without end.
     */
    public Object getVariable(Object key, CalculatorProvider cal) {
        return calculator.resolveVariable(key);
    }
}
