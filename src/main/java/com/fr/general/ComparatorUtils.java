package com.fr.general;

import java.math.BigDecimal;

/**
 * Comparison helpers that accept null.
 */
public class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * True when both are null, or the first equals the second; object arrays are equal when their
     * items are equal in order.
     */
    public static boolean equals(Object obj1, Object obj2) {
        // The same reference, including both null.
        if (obj1 == obj2) {
            return true;
        }
        // Arrays are compared item by item through this method, so nested arrays are compared by
        // content too.
        if (obj1 instanceof Object[] && obj2 instanceof Object[]) {
            Object[] array1 = (Object[]) obj1;
            Object[] array2 = (Object[]) obj2;
            if (array1.length != array2.length) {
                return false;
            }
            for (int i = 0; i < array1.length; i++) {
                if (!equals(array1[i], array2[i])) {
                    return false;
                }
            }
            return true;
        }
        // One null and one not is never equal.
        return obj1 != null && obj2 != null && obj1.equals(obj2);
    }

    /**
     * True when both are null, or the texts are equal in any letter case.
     */
    public static boolean equalsIgnoreCase(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
    }

    /**
     * Orders two values: null comes first, numbers by their value, other values of one comparable
     * kind by their own order, anything else by its text.
     */
    public static int compare(Object obj1, Object obj2) {
        if (obj1 == null || obj2 == null) {
            // Null sorts before any value; two nulls are equal.
            return obj1 == null ? (obj2 == null ? 0 : -1) : 1;
        }
        if (obj1 instanceof Number && obj2 instanceof Number) {
            try {
                // Through BigDecimal, so Integer 1 and Double 1.0 compare equal and long values
                // beyond a double's precision keep their order.
                return new BigDecimal(obj1.toString()).compareTo(new BigDecimal(obj2.toString()));
            } catch (NumberFormatException e) {
                // NaN or infinity
                return Double.compare(((Number) obj1).doubleValue(), ((Number) obj2).doubleValue());
            }
        }
        // Its own order only for the same kind; otherwise by text, so 10 against "9" compares "10"
        // with "9" and sorts first.
        if (obj1 instanceof Comparable && obj1.getClass().isInstance(obj2)) {
            return ((Comparable) obj1).compareTo(obj2);
        }
        return obj1.toString().compareTo(obj2.toString());
    }

    /**
     * Whether two column names of table data name the same column: their case does not matter.
     */
    public static boolean tableDataColumnNameEquals(String name1, String name2) {
        return name1 == null ? name2 == null : name1.equalsIgnoreCase(name2);
    }
}
