package com.fr.stable;

import java.lang.reflect.Array;

/**
 * Array helpers that accept null.
 */
public class ArrayUtils {

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    public static final int[] EMPTY_INT_ARRAY = new int[0];

    private ArrayUtils() {
    }

    /**
     * The length of an array; 0 for null.
     */
    public static int getLength(Object array) {
        // A non-array object throws IllegalArgumentException from Array.getLength.
        return array == null ? 0 : Array.getLength(array);
    }

    /**
     * A new array of the array's type with the item added at its end.
     */
    public static Object[] add(Object[] array, Object item) {
        // Creating the array by the component type keeps the runtime type, so the result for a
        // String[] can be cast back to String[]. The array must not be null.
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
            // This returns a clone, not the argument itself, so the caller may change the result
            // without changing its input. The items are shared, not copied.
            return array2 == null ? null : (Object[]) array2.clone();
        }
        if (array2 == null) {
            return (Object[]) array1.clone();
        }
        // The result has array1's type, so an item of array2 that this type can't hold makes
        // System.arraycopy throw ArrayStoreException.
        Object[] joined = (Object[]) Array.newInstance(array1.getClass().getComponentType(), array1.length + array2.length);
        System.arraycopy(array1, 0, joined, 0, array1.length);
        System.arraycopy(array2, 0, joined, array1.length, array2.length);
        return joined;
    }

    /**
     * A new array holding the ints of both; null only when both are.
     */
    public static int[] addAll(int[] array1, int[] array2) {
        if (array1 == null) {
            return array2 == null ? null : (int[]) array2.clone();
        }
        if (array2 == null) {
            return (int[]) array1.clone();
        }
        int[] joined = new int[array1.length + array2.length];
        System.arraycopy(array1, 0, joined, 0, array1.length);
        System.arraycopy(array2, 0, joined, array1.length, array2.length);
        return joined;
    }

    /**
     * The ints as Integers; null for null.
     */
    public static Integer[] toObject(int[] array) {
        if (array == null) {
            return null;
        }
        Integer[] res = new Integer[array.length];
        for (int i = 0; i < array.length; i++) {
            res[i] = Integer.valueOf(array[i]);
        }
        return res;
    }

    /**
     * The Integers as ints; null for null.
     *
     * @throws NullPointerException if an item is null
     */
    public static int[] toPrimitive(Integer[] array) {
        if (array == null) {
            return null;
        }
        int[] res = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            res[i] = array[i].intValue();
        }
        return res;
    }

    /**
     * Whether both arrays have as many items, null counting as empty.
     */
    public static boolean isSameLength(Object[] array1, Object[] array2) {
        return getLength(array1) == getLength(array2);
    }

    /**
     * Whether the array holds the value; never for a null array.
     */
    public static boolean contains(int[] array, int value) {
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the array is null or has no items.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * The items from index start up to, not including, end, in an array of the same type; the
     * bounds are kept within the array.
     */
    public static Object[] subarray(Object[] array, int start, int end) {
        // Unlike add, a null array gives null here rather than throwing.
        if (array == null) {
            return null;
        }
        int from = Math.max(0, start);
        int to = Math.min(array.length, end);
        // Bounds past either end are cut. For five items, (-2, 10) gives all five, and (3, 1)
        // gives an empty array, never null.
        int size = Math.max(0, to - from);
        Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        if (size > 0) {
            System.arraycopy(array, from, result, 0, size);
        }
        return result;
    }

    /**
     * The index of the first item equal to the value, or -1.
     */
    public static int indexOf(int[] array, int value) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The last index of the value in the array; -1 when it is not there or the array is null.
     */
    public static int lastIndexOf(int[] array, int value) {
        if (array == null) {
            return -1;
        }
        for (int i = array.length - 1; i >= 0; i--) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
