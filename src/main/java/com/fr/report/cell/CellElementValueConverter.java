package com.fr.report.cell;

import com.fr.base.Formula;
import com.fr.general.FArray;
import com.fr.stable.Primitive;
import com.fr.stable.script.ValueConverter;

/**
 * Turns the cells a formula's reference resolves to into the value the formula works with: no
 * cell gives the empty value, one cell its value, several cells an array of their values.
 */
public class CellElementValueConverter implements ValueConverter {

    public Object result2Value(Object res) {
        // formulaResult is always true here, so cells holding formulas give their results.
        if (res instanceof CellElement[]) {
            return cv_of_ce_array((CellElement[]) res, true);
        }
        if (res instanceof CellElement) {
            return cv_of_ce((CellElement) res, true);
        }
        // Anything that is not a cell passes through unchanged.
        return res;
    }

    /**
     * The value of the cells: Primitive.NULL for none, the value of the one cell, or an FArray
     * of the values in order; with formulaResult, a cell holding a formula gives its result.
     */
    public static Object cv_of_ce_array(CellElement[] ce_array, boolean formulaResult) {
        if (ce_array == null || ce_array.length == 0) {
            return Primitive.NULL;
        }
        // One cell gives its bare value, not a one-element FArray; for example A1 gives 5, while
        // two cells holding 5 and 7 give an FArray of 5 and 7.
        if (ce_array.length == 1) {
            return cv_of_ce(ce_array[0], formulaResult);
        }
        Object[] values = new Object[ce_array.length];
        for (int i = 0; i < ce_array.length; i++) {
            values[i] = cv_of_ce(ce_array[i], formulaResult);
        }
        return new FArray(values);
    }

    private static Object cv_of_ce(CellElement ce, boolean formulaResult) {
        if (ce == null) {
            // A null slot becomes Primitive.NULL, so the other values keep their positions in the
            // FArray.
            return Primitive.NULL;
        }
        Object value = ce.getValue();
        if (formulaResult && value instanceof Formula) {
            return ((Formula) value).getResult();
        }
        return value;
    }
}
