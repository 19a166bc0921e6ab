package com.fr.cache.list;

import java.util.Arrays;

/**
 * A growable list of primitive ints, such as the row numbers that a filter keeps.
 */
public class IntList {

    private int[] data = new int[10];
    private int size;

    /**
     * Appends the value at the end.
     */
    public void add(int value) {
        if (size == data.length) {
            data = Arrays.copyOf(data, size * 2);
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
     * The values in the order added, as a new array.
     */
    public int[] toArray() {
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
            if (i == 0 || all[i] != all[i - 1]) {
                res.add(all[i]);
            }
        }
        return res.toArray();
    }
}
