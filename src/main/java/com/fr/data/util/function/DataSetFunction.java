package com.fr.data.util.function;

import com.fr.base.FRContext;
import com.fr.data.SingleRowNameSpace;
import com.fr.general.data.DataModel;
import com.fr.parser.DatasetFunctionCall;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

import java.util.ArrayList;
import java.util.List;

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
        // A null name becomes empty, matches no function and gives null. Lower-casing makes SELECT
        // and Select the same function.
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

    /**
     * The rows, in their order, on which the condition is true; the name space reads the values
     * of the row being tested. A row whose condition can't be evaluated is left out.
     */
    protected int[] fn_source_filter(Node condition, int[] sourceRows, SingleRowNameSpace ns, Calculator calculator) {
        List<Integer> kept = new ArrayList<Integer>();
        for (int i = 0; i < sourceRows.length; i++) {
            // The condition reads the row's values through the name space, so the row is set
            // before each evaluation. After the loop the name space is left on the last source
            // row.
            ns.setRowIndex(sourceRows[i]);
            try {
                // Only Boolean.TRUE keeps the row: false, null or any other result drops it.
                if (Boolean.TRUE.equals(calculator.evalValue(condition))) {
                    kept.add(Integer.valueOf(sourceRows[i]));
                }
            } catch (UtilEvalError e) {
                // A failing row is logged and dropped, and the filter goes on with the next row.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        // Example: rows [0, 1, 2, 3] with the condition true on 1 and 3 give [1, 3].
        int[] rows = new int[kept.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = kept.get(i).intValue();
        }
        return rows;
    }

    /**
     * The value of the expression on each of the rows of the data model, in the rows' order; the
     * name space reads the values of the row being evaluated. A value that can't be evaluated is
     * null.
     */
    protected Object[] fn_cc_ex_result(Node expression, int[] sourceRows, DataModel dataModel, SingleRowNameSpace ns,
                                       Calculator calculator) {
        // One slot per source row, in the same order; a slot whose evaluation fails stays null.
        Object[] result = new Object[sourceRows.length];
        for (int i = 0; i < sourceRows.length; i++) {
            // The expression reads the row's values through the name space, so the row is set
            // before each evaluation. After the loop the name space is left on the last source
            // row.
            ns.setRowIndex(sourceRows[i]);
            try {
                result[i] = calculator.evalValue(expression);
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return result;
    }
}
