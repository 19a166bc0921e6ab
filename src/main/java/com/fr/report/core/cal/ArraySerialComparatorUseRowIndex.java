package com.fr.report.core.cal;

import com.fr.base.FRContext;
import com.fr.data.SingleRowNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

import java.util.Comparator;

/**
 * Orders places (Integers) of an array of data rows by the values of expressions on those rows:
 * by the first expression, then by the next where they are equal, each ascending or descending.
 * An expression is evaluated with the name space set on the row, once per row.
 */
public class ArraySerialComparatorUseRowIndex implements Comparator {

    private Node[] expressions;
    private boolean[] ascs;
    private Object[][] keys;

    public ArraySerialComparatorUseRowIndex(Node[] expressions, boolean[] ascs, int[] rows, Calculator calculator,
                                            SingleRowNameSpace ns) {
        this.expressions = expressions;
        this.ascs = ascs;
        // Keys are held by place in rows, not by row number, so compare takes places 0 to
        // rows.length - 1. Every expression is evaluated here, once per row, not again on each
        // comparison.
        this.keys = new Object[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            // The name space must point at the row before its expressions are evaluated, since
            // they read that row.
            ns.setRowIndex(rows[i]);
            keys[i] = new Object[expressions.length];
            for (int e = 0; e < expressions.length; e++) {
                try {
                    keys[i][e] = calculator.evalValue(expressions[e]);
                } catch (UtilEvalError ex) {
                    // A failed evaluation is logged and leaves that key null; the row's other keys
                    // are still evaluated.
                    FRContext.getLogger().error(ex.getMessage(), ex);
                }
            }
        }
    }

    public int compare(Object o1, Object o2) {
        Object[] k1 = keys[((Integer) o1).intValue()];
        Object[] k2 = keys[((Integer) o2).intValue()];
        for (int e = 0; e < expressions.length; e++) {
            int result = ComparatorUtils.compare(k1[e], k2[e]);
            if (result != 0) {
                return ascs[e] ? result : -result;
            }
        }
        // Equal on every expression, and also when there are no expressions.
        return 0;
    }
}
