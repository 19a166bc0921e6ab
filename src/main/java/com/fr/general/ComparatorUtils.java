package com.fr.general;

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
        if (obj1 == obj2) {
            return true;
        }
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
        return obj1 != null && obj2 != null && obj1.equals(obj2);
    }

    /**
     * Whether two column names of table data name the same column: their case does not matter.
     */
    public static boolean tableDataColumnNameEquals(String name1, String name2) {
        return name1 == null ? name2 == null : name1.equalsIgnoreCase(name2);
    }
}
