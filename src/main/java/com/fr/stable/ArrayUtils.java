package com.fr.stable;

import java.lang.reflect.Array;

/**
 * Array helpers that accept null.
 */
public class ArrayUtils {

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private ArrayUtils() {
    }

    /**
     * The length of an array; 0 for null.
     */
    public static int getLength(Object array) {
        return array == null ? 0 : Array.getLength(array);
    }

    /**
     * A new array of the array's type with the item added at its end.
     */
    public static Object[] add(Object[] array, Object item) {
        Object[] res = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
        System.arraycopy(array, 0, res, 0, array.length);
        res[array.length] = item;
        return res;
    }

    /**
     * A new array of the first array's type, holding the items of both; null only when both are.
     */
    public static Object[] addAll(Object[] array1, Object[] array2) {
        if (array1 == null) {
            return array2 == null ? null : (Object[]) array2.clone();
        }
        if (array2 == null) {
            return (Object[]) array1.clone();
        }
        Object[] joined = (Object[]) Array.newInstance(array1.getClass().getComponentType(), array1.length + array2.length);
        System.arraycopy(array1, 0, joined, 0, array1.length);
        System.arraycopy(array2, 0, joined, array1.length, array2.length);
        return joined;
    }
}
