package com.fr.data.util.function;

import com.fr.parser.DatasetFunctionCall;
import com.fr.stable.script.Node;

/**
 * Resolves the functions that formulas call on a table data by name, such as ds1.select(name)
 * or ds1.group(city): each gets the name of the table data and the argument expressions.
 */
public abstract class DataSetFunction {

    /**
     * The value of the call, by its function's name in any letter case: select and group (with
     * their x forms over every row), value, column, getColumnCount and getColumnName. Null for
     * any other name.
     */
    public Object resolveDatasetFunction(DatasetFunctionCall call) {
        String dsName = call.getDsName();
        Node[] args = call.getArguments();
        String fnName = call.getFnName() == null ? "" : call.getFnName().toLowerCase();
        if ("select".equals(fnName)) {
            return resolveFunction(dsName, args, 'S');
        } else if ("group".equals(fnName)) {
            return resolveFunction(dsName, args, 'G');
        } else if ("xselect".equals(fnName)) {
            return resolveXFunction(dsName, args, 'S');
        } else if ("xgroup".equals(fnName)) {
            return resolveXFunction(dsName, args, 'G');
        } else if ("value".equals(fnName)) {
            return resolveValue(dsName, args);
        } else if ("column".equals(fnName)) {
            return resolveColumn(dsName, args);
        } else if ("getcolumncount".equals(fnName)) {
            return resolveColumnCount(dsName, args);
        } else if ("getcolumnname".equals(fnName)) {
            return resolveColumnName(dsName, args);
        }
        return null;
    }

    /**
     * The values that the first argument gives on the rows of the table data (filtered by the
     * second argument, sorted as the third and fourth say); mark 'G' merges neighbouring equal
     * values, any other mark keeps one value per row.
     */
    public abstract Object resolveFunction(String dsName, Node[] args, char mark);

    /**
     * As {@link #resolveFunction}, over every row of the table data rather than those of the
     * current cell.
     */
    public abstract Object resolveXFunction(String dsName, Node[] args, char mark);

    /**
     * The number of columns of the table data.
     */
    public abstract Object resolveColumnCount(String dsName, Node[] args);

    /**
     * The name of the column whose number (from 1) the first argument gives.
     */
    public abstract Object resolveColumnName(String dsName, Node[] args);

    /**
     * The values of the column that the first argument names, on the current rows.
     */
    public abstract Object resolveColumn(String dsName, Node[] args);

    /**
     * The value at the row and column that the arguments give.
     */
    public abstract Object resolveValue(String dsName, Node[] args);
}
