package com.fr.base;

import com.fr.stable.unit.UNIT;

/**
 * Column widths or row heights by index, read in pixels at a resolution.
 */
public class DynamicPixList {

    private DynamicUnitList unitList;

    public DynamicPixList(DynamicUnitList unitList) {
        // The list is read live, while toDynamicPixList hands over a copy.
        this.unitList = unitList;
    }

    /**
     * The length at the index in pixels of the resolution (dots per inch).
     */
    public int get(int index, int resolution) {
        UNIT value = unitList.get(index);
        // Each index is converted to whole pixels on its own, so range sums add the converted
        // values.
        return value.toPixI(resolution);
    }

    /**
     * The sum in pixels of the lengths from index from (inclusive) to index to (exclusive); when
     * from is after to, the negative sum from to to from.
     */
    public int getRangeValue(int from, int to, int resolution) {
        if (from > to) {
            // For example, getRangeValue(5, 2) is the negated sum of indices 2 to 4.
            return -getRangeValue(to, from, resolution);
        }
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += get(i, resolution);
        }
        return sum;
    }

    /**
     * The sum in pixels of the lengths before the index.
     */
    public int getRangeValueFromZero(int to, int resolution) {
        return getRangeValue(0, to, resolution);
    }
}
