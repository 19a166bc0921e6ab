package com.fr.base;

import antlr.ANTLRException;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.FormulaParser;
import com.fr.stable.script.Variable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Tells what formulas depend on.
 */
public class BaseScriptUtils {

    private BaseScriptUtils() {
    }

    /**
     * The names of the parameters that the formula uses, "$a+${b}" giving a and b, each once;
     * none when it is not a formula.
     */
    public static String[] getDependenceByFormula(String formula) {
        List variables = new ArrayList();
        try {
            // Every Variable in the parsed tree goes into the list, repeats included.
            FormulaParser.parse(formula).trav4Hunt(Variable.class, variables);
        } catch (ANTLRException e) {
            // Text that does not parse as a formula depends on nothing.
            return new String[0];
        }
        // A LinkedHashSet drops repeats and keeps the order of first use, so "$b+$a+$b" gives b,
        // a.
        Set names = new LinkedHashSet();
        for (int i = 0; i < variables.size(); i++) {
            Variable variable = (Variable) variables.get(i);
            // Variables that are not parameters are skipped.
            if (variable.isParameter()) {
                names.add(variable.getName());
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * The names of the parameters.
     */
    public static String[] getDependenceByParameter(ParameterProvider[] parameters) {
        // A null array gives an empty result instead of failing.
        String[] names = new String[parameters == null ? 0 : parameters.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = parameters[i].getName();
        }
        return names;
    }
}
