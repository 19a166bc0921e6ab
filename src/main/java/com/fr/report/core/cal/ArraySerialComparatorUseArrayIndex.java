package com.fr.report.core.cal;

import com.fr.general.ComparatorUtils;

import java.util.Comparator;

/**
 * Orders places (Integers) of an array by the values at those places, ascending or descending.
 */
public class ArraySerialComparatorUseArrayIndex implements Comparator {

    private Object[] values;
    private boolean asc;

    public ArraySerialComparatorUseArrayIndex(Object[] values, boolean asc) {
        this.values = values;
        this.asc = asc;
    }

    public int compare(Object o1, Object o2) {
        // o1 and o2 must be Integer places within values; the values at those places are compared,
        // not the places.
        int result = ComparatorUtils.compare(values[((Integer) o1).intValue()], values[((Integer) o2).intValue()]);
        // Negating the result reverses the order, so asc false sorts descending.
        return asc ? result : -result;
    }
}
