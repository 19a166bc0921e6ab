package com.fr.parser;

import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Node;

import java.util.List;

/**
 * A formula's call of a function on a table data by name, as "ds1.select(name)" or
 * "ds1.group(city, age > 3)": the table data's name, the function's name and the argument
 * expressions. Its value is what the calculator's name spaces give for it.
 */
public class DatasetFunctionCall extends Atom {

    private String dsName;
    private String fnName;
    private Node[] arguments;

    public DatasetFunctionCall(String dsName, String fnName, Node[] arguments) {
        this.dsName = dsName;
        this.fnName = fnName;
        // A null argument list becomes empty, so the loops below and getArguments never see null.
        this.arguments = arguments == null ? new Node[0] : arguments;
    }

    public String getDsName() {
        return dsName;
    }

    /**
     * The function's name, as written (select, group, value, ...).
     */
    public String getFnName() {
        return fnName;
    }

    /**
     * Returns the array itself, never null; writes to it change this call.
     */
    public Node[] getArguments() {
        return arguments;
    }

    public Object eval(CalculatorProvider cal) {
        return cal.resolveVariable(this);
    }

    /**
     * A call stands for no cell range.
     */
    public ColumnRowRange toColumnRowRange() {
        return null;
    }

    /**
     * Each argument is searched as well, so references inside the arguments are found.
     */
    public void trav4Hunt(Class type, List list) {
        super.trav4Hunt(type, list);
        for (int i = 0; i < arguments.length; i++) {
            arguments[i].trav4Hunt(type, list);
        }
    }

    /**
     * Arguments are rendered with the calculator and joined by a comma and space, e.g.
     * ds1.group(city, age > 3).
     */
    public String exString(CalculatorProvider cal) {
        StringBuffer sb = new StringBuffer(dsName).append('.').append(fnName).append('(');
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(arguments[i].exString(cal));
        }
        return sb.append(')').toString();
    }

    /**
     * Same layout as exString, but with each argument's own toString. No arguments give
     * ds1.select().
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(dsName).append('.').append(fnName).append('(');
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(arguments[i]);
        }
        return sb.append(')').toString();
    }
}
