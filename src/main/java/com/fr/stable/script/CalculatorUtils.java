package com.fr.stable.script;

import antlr.ANTLRException;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers for formulas that need no calculator.
 */
public class CalculatorUtils {

    private CalculatorUtils() {
    }

    /**
     * The value of a formula result, as the registered converter gives it (e.g. the value of a
     * cell element); the result itself when no converter is registered.
     */
    public static Object result2Value(Object result) {
        // Read on every call, so a converter registered later takes effect from then on.
        ValueConverter converter = CalculatorProviderContext.getValueConverter();
        return converter == null ? result : converter.result2Value(result);
    }

    /**
     * The cell references of the statement, with or without its leading "=", in their order.
     *
     * @throws ANTLRException if the statement is not a formula
     */
    public static ColumnRowRange[] relatedColumnRowRangeArray(String statement) throws ANTLRException {
        List list = new ArrayList();
        // A range such as A1:B2 comes back as one element. relatedColumnRowArray splits ranges
        // into single cells.
        FormulaParser.parse(statement).trav4Hunt(ColumnRowRange.class, list);
        return (ColumnRowRange[]) list.toArray(new ColumnRowRange[list.size()]);
    }

    /**
     * Every cell that the statement refers to, those of a range one by one, each once; e.g.
     * "=A1+SUM(B1:B2)" gives A1, B1 and B2.
     *
     * @throws ANTLRException if the statement is not a formula
     */
    public static ColumnRow[] relatedColumnRowArray(String statement) throws ANTLRException {
        // The linked set keeps first-seen order and keeps each cell once: "=A2+A1:A2" gives A2,
        // A1.
        Set set = new LinkedHashSet();
        ColumnRowRange[] ranges = relatedColumnRowRangeArray(statement);
        for (int i = 0; i < ranges.length; i++) {
            // Every cell of a range is added, so A1:Z1000 alone adds 26 * 1000 = 26000 cells.
            set.addAll(Arrays.asList(ranges[i].getColumnRows()));
        }
        return (ColumnRow[]) set.toArray(new ColumnRow[set.size()]);
    }
}
