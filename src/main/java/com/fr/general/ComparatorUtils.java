package com.fr.general;

/**
 * Comparison helpers that accept null.
 */
public class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * True when both are null, or the first equals the second.
     */
    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }
        return obj1 != null && obj2 != null && obj1.equals(obj2);
    }
}
