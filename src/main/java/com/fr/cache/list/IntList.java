package com.fr.cache.list;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * A growable list of primitive ints, such as the row numbers that a filter keeps.
 */
public class IntList {

    private int[] data;
    private int size;

    public IntList() {
        this(10);
    }

    /**
     * An empty list with room for the given number of values before it grows.
     */
    public IntList(int capacity) {
        // At least 1, so a capacity of 0 or less still gives an array that can grow.
        data = new int[Math.max(capacity, 1)];
    }

    /**
     * Replaces the value at the index; the index must be below size().
     */
    public void set(int index, int value) {
        if (index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        data[index] = value;
    }

    /**
     * The first index of the value, -1 when it was not added.
     */
    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes all values.
     */
    public void clear() {
        // The array is kept, so its capacity serves the next adds.
        size = 0;
    }

    /**
     * Puts the values in ascending order.
     */
    public void sort() {
        // Only the used part is sorted; slots past size() are left out.
        Arrays.sort(data, 0, size);
    }

    /**
     * The numbers 0 to count - 1 in order, as range(count) gives them.
     */
    public static int[] getRangeFromCache(int count) {
        // Builds a new array on each call, just as range does.
        return range(count);
    }

    /**
     * Appends the value at the end.
     */
    public void add(int value) {
        if (size == data.length) {
            // Capacity doubles as values are added: 10, 20, 40 slots.
            data = Arrays.copyOf(data, Math.max(size * 2, 1));
        }
        data[size++] = value;
    }

    public int size() {
        return size;
    }

    /**
     * The value at the index; the index must be below size().
     */
    public int get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return data[index];
    }

    /**
     * Whether the value was added.
     */
    public boolean contain(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * The decimal numbers of the text split at the separator, in order; parts that are no
     * number are left out, so blank or null text gives an empty array.
     */
    public static int[] toIntArrayDecimal(String text, char separator) {
        IntList list = new IntList();
        if (text != null) {
            // Quoted, so a separator such as '.' or '|' splits literally rather than as a regex.
            String[] parts = text.split(Pattern.quote(String.valueOf(separator)));
            for (int i = 0; i < parts.length; i++) {
                try {
                    // Parts are trimmed first, so "1, x ,3" split at ',' gives {1, 3}. Numbers
                    // beyond int range also fail to parse and are left out.
                    list.add(Integer.parseInt(parts[i].trim()));
                } catch (NumberFormatException e) {
                    // not a number: left out
                }
            }
        }
        return list.toArray();
    }

    /**
     * The values in the order added, as a new array.
     */
    public int[] toArray() {
        // A copy, so changing the array does not change the list.
        return Arrays.copyOf(data, size);
    }

    /**
     * The numbers 0 to count - 1 in order; empty for a count of 0 or less.
     */
    public static int[] range(int count) {
        int[] res = new int[Math.max(count, 0)];
        for (int i = 0; i < res.length; i++) {
            res[i] = i;
        }
        return res;
    }

    /**
     * The values found in either array, each once, in ascending order; a null array counts as
     * empty.
     */
    public static int[] unionArray(int[] a, int[] b) {
        int lenA = a == null ? 0 : a.length;
        int lenB = b == null ? 0 : b.length;
        int[] all = new int[lenA + lenB];
        if (lenA > 0) {
            System.arraycopy(a, 0, all, 0, lenA);
        }
        if (lenB > 0) {
            System.arraycopy(b, 0, all, lenA, lenB);
        }
        Arrays.sort(all);
        IntList res = new IntList();
        for (int i = 0; i < all.length; i++) {
            // Sorting first puts duplicates side by side. For example, {3, 1, 3} and {2, 1} give 1
            // 1 2 3 3, which is kept as {1, 2, 3}.
            if (i == 0 || all[i] != all[i - 1]) {
                res.add(all[i]);
            }
        }
        return res.toArray();
    }
}
