package com.fr.script;

import antlr.ANTLRException;
import com.fr.base.Parameter;
import com.fr.general.FArray;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.script.FormulaParser;
import com.fr.stable.script.Function;
import com.fr.stable.script.NameSpace;
import com.fr.stable.script.Node;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates formulas (see {@link FormulaParser}) against a stack of name spaces, the last one
 * pushed asked first. A name, parameter or cell reference gets the value of the calculator's own
 * variables, else of the first name space that knows it, else null; a cell reference that no name
 * space knows gets the related cell elements of its cells. A function is the first name space's
 * of the name, else a built-in one: TODAY() and NOW(), in any letter case.
 */
public class Calculator implements CalculatorProvider {

    /**
     * Looked up by the upper-cased name, so keys must stay upper case.
     */
    private static final Map BUILT_IN_FUNCTIONS = new HashMap();

    static {
        BUILT_IN_FUNCTIONS.put("TODAY", new Function() {
            public Object run(Object[] args, CalculatorProvider cal) throws UtilEvalError {
                checkNoArgument("TODAY", args);
                // Calendar.getInstance uses the default time zone, so "today" starts at midnight
                // where the server runs.
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                return today.getTime();
            }
        });
        BUILT_IN_FUNCTIONS.put("NOW", new Function() {
            public Object run(Object[] args, CalculatorProvider cal) throws UtilEvalError {
                checkNoArgument("NOW", args);
                return new Date();
            }
        });
    }

    /**
     * The parameters saved for the work of the current thread, by name.
     */
    private static final ThreadLocal SAVED_VARIABLES = new ThreadLocal() {
        // Each thread gets its own map on first use, so threads never see each other's saved
        // parameters.
        protected Object initialValue() {
            return new HashMap();
        }
    };

    private final List nameSpaceList = new ArrayList();

    private final Map variables = new HashMap();

    private final Map attributes = new HashMap();

    private final Map connections = new HashMap();

    /**
     * Private, so calculators are made only through createCalculator.
     */
    private Calculator() {
    }

    /**
     * The parameters saved for the work of the current thread, by name.
     */
    public static Map getSavedVariables() {
        return (Map) SAVED_VARIABLES.get();
    }

    /**
     * Saves the parameter for the work of the current thread, replacing its earlier value.
     */
    public static void setThreadSavedParameter(String name, String value) {
        getSavedVariables().put(name, value);
    }

    public static Calculator createCalculator() {
        return new Calculator();
    }

    /**
     * Any argument throws, so TODAY(1) fails rather than having its argument ignored.
     */
    private static void checkNoArgument(String name, Object[] args) throws UtilEvalError {
        if (args.length > 0) {
            throw new UtilEvalError(name + "() takes no argument");
        }
    }

    public void pushNameSpace(NameSpace nameSpace) {
        nameSpaceList.add(nameSpace);
    }

    /**
     * Takes the name space off the stack: the one pushed last if it was pushed more than once.
     */
    public void removeNameSpace(NameSpace nameSpace) {
        // Uses lastIndexOf because the same name space may be on the stack twice. Removing the
        // earlier copy would change the lookup order of what stays. A name space not on the stack
        // is ignored.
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

    public void remove(String name) {
        variables.remove(name);
    }

    /**
     * Keeps an object for the calculation under the key, e.g. the session under its class.
     */
    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void removeAttribute(Object key) {
        attributes.remove(key);
    }

    /**
     * Tells the calculator the cell being calculated, kept as its ColumnRow attribute.
     */
    public void setCurrentColumnRow(ColumnRow columnRow) {
        setAttribute(ColumnRow.class, columnRow);
    }

    public ColumnRow getCurrentColumnRow() {
        return (ColumnRow) getAttribute(ColumnRow.class);
    }

    /**
     * The name of the cell being calculated, as "B3"; null when there is none.
     */
    public String getCurrentSheetColumnRow() {
        ColumnRow columnRow = getCurrentColumnRow();
        return columnRow == null ? null : columnRow.toString();
    }

    /**
     * Keeps the connection to the database of the name for the calculation, so that the jobs of
     * one submission share it.
     */
    public void putConnection(String dbName, Connection connection) {
        connections.put(dbName, connection);
    }

    public Connection getConnection(String dbName) {
        return (Connection) connections.get(dbName);
    }

    public void removeConnection(String dbName) {
        connections.remove(dbName);
    }

    public Object resolveVariable(Object key) {
        // Uses containsKey, not get: a name set to null still hides the name spaces' values, and
        // it resolves to null.
        if (variables.containsKey(key)) {
            return variables.get(key);
        }
        // A single cell is resolved again as a one-cell range, so the name spaces are asked with
        // the range, not the ColumnRow.
        if (key instanceof ColumnRow) {
            // A cell's place stands for the value of the cell, as a formula reading it gets it.
            return CalculatorUtils.result2Value(resolveVariable(ColumnRowRange.columnRow2Range((ColumnRow) key)));
        }
        // Goes from the last pushed to the first, so a later name space hides an earlier one's
        // value for the same name. A null value counts as not known.
        for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
            Object value = ((NameSpace) nameSpaceList.get(i)).getVariable(key, this);
            if (value != null) {
                return value;
            }
        }
        // Only cell ranges fall back to related cell elements; any other unknown key gives null.
        return key instanceof ColumnRowRange ? resolveRelateCellElements((ColumnRowRange) key) : null;
    }

    /**
     * The related cell elements of the one cell; of a range, an array of those of its cells that
     * have some, null when none has.
     */
    private Object resolveRelateCellElements(ColumnRowRange range) {
        ColumnRow[] cells = range.getColumnRows();
        // A range with no end is a single cell.
        if (range.getTo() == null) {
            return resolveRelateCellElements(cells[0]);
        }
        FArray res = new FArray();
        // Cells without elements are dropped, so positions in the array need not match the range's
        // cells. For example, A1:A3 with elements only at A2 gives a one-item array.
        for (int i = 0; i < cells.length; i++) {
            Object elements = resolveRelateCellElements(cells[i]);
            if (elements != null) {
                res.add(elements);
            }
        }
        return res.length() == 0 ? null : res;
    }

    private Object resolveRelateCellElements(ColumnRow columnRow) {
        for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
            Object elements = ((NameSpace) nameSpaceList.get(i)).getRelateCellElements(columnRow, this);
            if (elements != null) {
                return elements;
            }
        }
        return null;
    }

    public Function resolveMethod(Object name) {
        for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
            Function function = ((NameSpace) nameSpaceList.get(i)).getMethod(name, this);
            if (function != null) {
                return function;
            }
        }
        // Name spaces come first, so one of them can override TODAY or NOW. String.valueOf turns a
        // null name into the text "null", which matches no built-in function.
        return (Function) BUILT_IN_FUNCTIONS.get(String.valueOf(name).toUpperCase());
    }

    /**
     * Parses the statement, with or without its leading "=".
     *
     * @throws ANTLRException if the statement is not a formula
     */
    public Expression parse(String statement) throws ANTLRException {
        return FormulaParser.parse(statement);
    }

    public Object eval(FormulaProvider formula) throws UtilEvalError {
        return eval(formula.getContent());
    }

    /**
     * Evaluates the formula text, with or without its leading "="; a blank text gives null. The
     * result is as the name spaces give it, e.g. cell elements; see {@link #evalValue(String)}.
     *
     * @throws UtilEvalError if the text is not a formula or can't be evaluated
     */
    public Object eval(String statement) throws UtilEvalError {
        // Blank text, or a lone "=" with spaces around it, gives null without being parsed.
        if (statement == null || statement.trim().length() == 0 || "=".equals(statement.trim())) {
            return null;
        }
        Expression expression;
        try {
            expression = parse(statement);
        } catch (ANTLRException e) {
            // Parse failures are rethrown as UtilEvalError with the parser's message, so callers
            // have only one kind of error to catch.
            throw new UtilEvalError(e.getMessage());
        }
        return expression.eval(this);
    }

    public Object evalValue(FormulaProvider formula) throws UtilEvalError {
        return evalValue(formula.getContent());
    }

    /**
     * The value of the formula text: the result of {@link #eval(String)} turned into a value by
     * the registered converter, e.g. a cell element into its value.
     */
    public Object evalValue(String statement) throws UtilEvalError {
        return CalculatorUtils.result2Value(eval(statement));
    }

    public Object evalValue(Node node) throws UtilEvalError {
        return CalculatorUtils.result2Value(node.eval(this));
    }

    /**
     * The statement as evaluated at the cell, keeping its leading "=" if it has one; null when it
     * is not a formula. Cell references here are absolute, so the text is the same at every cell.
     */
    public String exStatement(ColumnRow columnRow, String statement) {
        try {
            // The "=" is put back only when the statement had one, so text given without it comes
            // back without it.
            String text = parse(statement).exString(this);
            return statement.trim().startsWith("=") ? "=" + text : text;
        } catch (ANTLRException e) {
            return null;
        }
    }

    /**
     * The cell references of the statement, with or without its leading "=".
     *
     * @throws ANTLRException if the statement is not a formula
     */
    public static ColumnRowRange[] relatedColumnRowRangeArray(String statement) throws ANTLRException {
        return CalculatorUtils.relatedColumnRowRangeArray(statement);
    }

    /**
     * The parameters with the values that the calculator gives their names; a parameter whose name
     * it doesn't know keeps its own value.
     */
    public static ParameterProvider[] processParameters(CalculatorProvider calculator, ParameterProvider[] parameters) {
        // No parameters gives an empty array, never null.
        if (parameters == null) {
            return new ParameterProvider[0];
        }
        ParameterProvider[] res = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            // With a null calculator, or when the calculator returns null, the parameter keeps its
            // own value. Each result is a new Parameter, so the given array and its parameters are
            // not changed here.
            Object value = calculator == null ? null : calculator.resolveVariable(parameters[i].getName());
            res[i] = new Parameter(parameters[i].getName(), value == null ? parameters[i].getValue() : value);
        }
        return res;
    }
}
