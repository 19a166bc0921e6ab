package com.fr.base;

import com.fr.stable.FCloneable;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

/**
 * Column widths or row heights by index: an index never set has the default length.
 */
public class DynamicUnitList implements FCloneable {

    private UNIT defaultValue;
    private List<UNIT> values;

    public DynamicUnitList(UNIT defaultValue) {
        this(defaultValue, 0);
    }

    public DynamicUnitList(UNIT defaultValue, int initialCapacity) {
        this.defaultValue = defaultValue;
        this.values = new ArrayList<UNIT>(initialCapacity);
    }

    /**
     * The length at the index, in FU; the default when it was never set (or set to null).
     */
    public FU get(int index) {
        // Indices past the end, and null slots left by set or insert, take the default.
        UNIT value = index < values.size() ? values.get(index) : null;
        value = value == null ? defaultValue : value;
        // Lengths that are not FU are converted on every read.
        return value instanceof FU ? (FU) value : FU.getInstance(value.toFU());
    }

    public void set(int index, UNIT value) {
        // The list is padded with null, which reads as the default.
        while (values.size() <= index) {
            values.add(null);
        }
        values.set(index, value);
    }

    /**
     * Inserts a default length at the index, moving the later lengths up by one.
     */
    public void insert(int index) {
        // Past the end nothing is stored, because every index there already reads as the default.
        if (index < values.size()) {
            values.add(index, null);
        }
    }

    /**
     * Removes the length at the index, moving the later lengths down by one.
     */
    public void remove(int index) {
        // Past the end nothing changes, because reads there already give the default.
        if (index < values.size()) {
            values.remove(index);
        }
    }

    /**
     * The number of indices held, up to the last one set.
     */
    public int size() {
        return values.size();
    }

    /**
     * The sum of the lengths from index from (inclusive) to index to (exclusive).
     */
    public UNIT getRangeValue(int from, int to) {
        // Each length is read in FU, defaults included, and the total becomes one FU value.
        long sum = 0;
        for (int i = from; i < to; i++) {
            sum += get(i).toFU();
        }
        return FU.getInstance(sum);
    }

    /**
     * The sum of the lengths before the index.
     */
    public UNIT getRangeValueFromZero(int to) {
        return getRangeValue(0, to);
    }

    /**
     * Drops the trailing lengths that are the default, so the size ends at the last other length.
     */
    public void reset() {
        for (int i = values.size() - 1; i >= 0; i--) {
            UNIT value = values.get(i);
            // Null slots count as the default. The loop stops at the last slot that holds another
            // length.
            if (value != null && !value.equals(defaultValue)) {
                break;
            }
            values.remove(i);
        }
    }

    /**
     * The lengths as they are now, to be read in pixels.
     */
    public DynamicPixList toDynamicPixList() {
        DynamicUnitList copy = new DynamicUnitList(defaultValue);
        // The slot list is copied, so later set, insert or remove calls here don't change the
        // pixel list. The UNIT objects themselves stay shared.
        copy.values = new ArrayList<UNIT>(values);
        return new DynamicPixList(copy);
    }

    public Object clone() throws CloneNotSupportedException {
        DynamicUnitList cloned = (DynamicUnitList) super.clone();
        // super.clone would share the list, so a new list keeps the two apart. The default and the
        // UNIT elements stay shared.
        cloned.values = new ArrayList<UNIT>(values);
        return cloned;
    }
}
