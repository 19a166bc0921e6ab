package com.fr.script;

import com.fr.base.Parameter;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates formulas against a stack of name spaces, the last one pushed asked first.
 * Formulas here are a name, a number or a quoted text; anything else is an evaluation error.
 */
public class Calculator implements CalculatorProvider {

    private final List nameSpaceList = new ArrayList();

    private final Map variables = new HashMap();

    private final Map attributes = new HashMap();

    private Calculator() {
    }

    public static Calculator createCalculator() {
        return new Calculator();
    }

    public void pushNameSpace(NameSpace nameSpace) {
        nameSpaceList.add(nameSpace);
    }

    /**
     * Takes the name space off the stack: the one pushed last if it was pushed more than once.
     */
    public void removeNameSpace(NameSpace nameSpace) {
        int index = nameSpaceList.lastIndexOf(nameSpace);
        if (index >= 0) {
            nameSpaceList.remove(index);
        }
    }

    /**
     * Gives the name a value of its own, found before those of the name spaces.
     */
    public void set(String name, Object value) {
        variables.put(name, value);
    }

    /**
     * Keeps an object for the calculation under the key, e.g. the session under its class.
     */
    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public Object resolveVariable(Object key) {
        if (variables.containsKey(key)) {
            return variables.get(key);
        }
        for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
            Object value = ((NameSpace) nameSpaceList.get(i)).getVariable(key, this);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public Object eval(FormulaProvider formula) throws UtilEvalError {
        return eval(formula.getContent());
    }

    /**
     * Evaluates the formula text, with or without its leading "=". A name gives the value of the
     * name spaces, null when none knows it.
     */
    public Object eval(String formula) throws UtilEvalError {
        String text = formula == null ? "" : formula.trim();
        if (text.startsWith("=")) {
            text = text.substring(1).trim();
        }
        if (text.length() == 0) {
            return null;
        }
        char first = text.charAt(0);
        if (text.length() > 1 && (first == '"' || first == '\'') && text.charAt(text.length() - 1) == first) {
            return text.substring(1, text.length() - 1);
        }
        if (isName(text)) {
            return resolveVariable(text);
        }
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            // not an integer
        }
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            throw new UtilEvalError("Can't evaluate the formula: " + formula);
        }
    }

    private static boolean isName(String text) {
        if (!Character.isJavaIdentifierStart(text.charAt(0))) {
            return false;
        }
        for (int i = 1; i < text.length(); i++) {
            if (!Character.isJavaIdentifierPart(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The parameters with the values that the calculator gives their names; a parameter whose name
     * it doesn't know keeps its own value.
     */
    public static ParameterProvider[] processParameters(CalculatorProvider calculator, ParameterProvider[] parameters) {
        if (parameters == null) {
            return new ParameterProvider[0];
        }
        ParameterProvider[] res = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            Object value = calculator == null ? null : calculator.resolveVariable(parameters[i].getName());
            res[i] = new Parameter(parameters[i].getName(), value == null ? parameters[i].getValue() : value);
        }
        return res;
    }
}
