package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

import java.util.List;

/**
 * A call of a function in a formula, as "SUM(A1:A3, 2)"; the calculator finds the function by
 * its name.
 */
public class FunctionCall implements Node {

    private String name;
    private Node[] arguments;

    public FunctionCall(String name, Node[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    /**
     * Runs the function on the values of the arguments.
     *
     * @throws UtilEvalError if no function has the name
     */
    public Object eval(CalculatorProvider cal) throws UtilEvalError {
        // Looked up on every evaluation, so the name spaces in effect at that moment decide the
        // function.
        Function function = cal.resolveMethod(name);
        if (function == null) {
            throw new UtilEvalError("Unknown function: " + name);
        }
        Object[] args = new Object[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            // All arguments are evaluated first, left to right, and turned into plain values, so a
            // function never gets a raw cell element.
            args[i] = CalculatorUtils.result2Value(arguments[i].eval(cal));
        }
        return function.run(args, cal);
    }

    public String exString(CalculatorProvider cal) {
        StringBuffer sb = new StringBuffer(name).append('(');
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0) {
                // No space follows the commas, so this text may differ from what was written.
                sb.append(',');
            }
            sb.append(arguments[i].exString(cal));
        }
        return sb.append(')').toString();
    }

    public void trav4Hunt(Class type, List list) {
        if (type.isInstance(this)) {
            list.add(this);
        }
        for (int i = 0; i < arguments.length; i++) {
            arguments[i].trav4Hunt(type, list);
        }
    }
}
