package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "${...}" parts of a text such as a query: each holds a formula over the parameters.
 */
public class ParameterHelper {

    private ParameterHelper() {
    }

    /**
     * The parameters that the formulas of the text use, in the order they first appear, each with
     * an empty value. A name is a word outside quotes that is not a number or a function call.
     *
     * @param dependence whether the names are wanted for a dependence analysis; both give the same
     *                   names here
     */
    public static Parameter[] analyze4Parameters(String text, boolean dependence) {
        // A list keeps the order in which names first appear; addNames leaves out duplicates.
        List names = new ArrayList();
        String[] formulas = formulas(text);
        for (int i = 0; i < formulas.length; i++) {
            addNames(formulas[i], names);
        }
        Parameter[] ps = new Parameter[names.size()];
        for (int i = 0; i < ps.length; i++) {
            ps[i] = new Parameter((String) names.get(i));
        }
        return ps;
    }

    /**
     * The text with each "${...}" replaced by the value of its formula, the parameters giving the
     * values of their names; a formula that can't be evaluated, or gives no value, leaves nothing.
     */
    public static String analyzeCurrentContextTableData4Templatee(String text, ParameterProvider[] ps) {
        if (text == null) {
            return null;
        }
        Map map = new HashMap();
        // Null parameters and those without a name are skipped; a later parameter of the same name
        // replaces an earlier one.
        for (int i = 0; ps != null && i < ps.length; i++) {
            if (ps[i] != null && ps[i].getName() != null) {
                map.put(ps[i].getName(), ps[i].getValue());
            }
        }
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(map));
        StringBuffer sb = new StringBuffer();
        int from = 0;
        int start;
        // For example, "a=${x+1};" with x = 2 gives "a=3;".
        while ((start = text.indexOf("${", from)) >= 0) {
            // A formula ends at the first '}', so a '}' inside it cuts the formula there.
            int end = text.indexOf('}', start + 2);
            if (end < 0) {
                // An unclosed "${" and everything after it are copied as they are.
                break;
            }
            sb.append(text.substring(from, start));
            try {
                sb.append(GeneralUtils.objectToString(calculator.eval(text.substring(start + 2, end))));
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
            from = end + 1;
        }
        sb.append(text.substring(from));
        return sb.toString();
    }

    /**
     * The text with each "${...}" replaced by the value of its formula over the parameters, as
     * {@link #analyzeCurrentContextTableData4Templatee} does.
     */
    public static String analyze4Templatee(String text, ParameterProvider[] ps) {
        return analyzeCurrentContextTableData4Templatee(text, ps);
    }

    private static String[] formulas(String text) {
        List list = new ArrayList();
        int from = 0;
        int start;
        // A null text gives no formulas.
        while (text != null && (start = text.indexOf("${", from)) >= 0) {
            int end = text.indexOf('}', start + 2);
            if (end < 0) {
                break;
            }
            list.add(text.substring(start + 2, end));
            from = end + 1;
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    private static void addNames(String formula, List names) {
        int i = 0;
        int length = formula.length();
        while (i < length) {
            char c = formula.charAt(i);
            // Quoted strings are skipped whole; an unclosed quote skips the rest of the formula.
            if (c == '"' || c == '\'') {
                int close = formula.indexOf(c, i + 1);
                i = close < 0 ? length : close + 1;
            } else if (Character.isJavaIdentifierStart(c)) {
                int start = i;
                while (i < length && Character.isJavaIdentifierPart(formula.charAt(i))) {
                    i++;
                }
                int next = i;
                while (next < length && Character.isWhitespace(formula.charAt(next))) {
                    next++;
                }
                String name = formula.substring(start, i);
                // A word followed, after any spaces, by "(" is a function call: in "sum(a, b)"
                // only a and b are names.
                if ((next >= length || formula.charAt(next) != '(') && !names.contains(name)) {
                    names.add(name);
                }
            } else if (Character.isDigit(c)) {
                // Numbers are skipped with their letters and dots, so "2.5" and "1e5" give no
                // names.
                while (i < length && (Character.isLetterOrDigit(formula.charAt(i)) || formula.charAt(i) == '.')) {
                    i++;
                }
            } else {
                // Operators, spaces and other signs only separate words.
                i++;
            }
        }
    }
}
