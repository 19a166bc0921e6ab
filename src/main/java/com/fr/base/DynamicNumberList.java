package com.fr.base;

import java.util.Arrays;

/**
 * Column widths or row heights in pixels by index: an index never set has the default value.
 */
public class DynamicNumberList {

    private int defaultValue;
    private int[] values;
    private int size;

    public DynamicNumberList(int defaultValue, int initialCapacity) {
        this.defaultValue = defaultValue;
        // A capacity of 0 or less is raised to 1, so a negative capacity doesn't throw.
        this.values = new int[Math.max(initialCapacity, 1)];
    }

    public void set(int index, int value) {
        if (index >= values.length) {
            // The array grows to twice its capacity, or further when the index needs it. With
            // capacity 4, set(10) grows it to 11.
            values = Arrays.copyOf(values, Math.max(index + 1, values.length * 2));
        }
        if (index >= size) {
            // Grown slots hold 0, so the gap is filled with the default. With size 2, set(5) fills
            // indices 2 to 4.
            Arrays.fill(values, size, index, defaultValue);
            size = index + 1;
        }
        values[index] = value;
    }

    /**
     * The sum of the values from index from (inclusive) to index to (exclusive).
     */
    public int getRangeValue(int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            // Indices past size count as the default. With default 20 and values 10 and 30,
            // getRangeValue(0, 4) is 80.
            sum += i < size ? values[i] : defaultValue;
        }
        return sum;
    }

    /**
     * The value at the index, the default when it was never set.
     */
    public int get(int index) {
        return index < size ? values[index] : defaultValue;
    }

    /**
     * The number of indices held, up to the last one set.
     */
    public int size() {
        return size;
    }

    public int getDefaultValue() {
        return defaultValue;
    }
}
