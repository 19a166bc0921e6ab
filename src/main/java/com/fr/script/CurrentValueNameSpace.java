package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Gives formulas the value being worked on, e.g. the value a condition tests or a dictionary's
 * key, as the variable "$$".
 */
public class CurrentValueNameSpace extends AbstractNameSpace {

    private static final String CURRENT_VALUE = "$$";

    private Object currentValue;

    public CurrentValueNameSpace(Object currentValue) {
        this.currentValue = currentValue;
    }

    /**
     * Lets one name space be reused for value after value without pushing a new one each time.
     */
    public void setCurrentValue(Object currentValue) {
        this.currentValue = currentValue;
    }

    /**
     * Only the exact key "$$" is answered. When the current value is null, other name spaces can
     * answer too.
     */
    public Object getVariable(Object key, CalculatorProvider cal) {
        return CURRENT_VALUE.equals(key) ? currentValue : null;
    }
}
