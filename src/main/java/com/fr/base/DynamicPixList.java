package com.fr.base;

import com.fr.stable.unit.UNIT;

/**
 * Column widths or row heights by index, read in pixels at a resolution.
 */
public class DynamicPixList {

    private DynamicUnitList unitList;

    public DynamicPixList(DynamicUnitList unitList) {
        this.unitList = unitList;
    }

    /**
     * The length at the index in pixels of the resolution (dots per inch).
     */
    public int get(int index, int resolution) {
        UNIT value = unitList.get(index);
        return value.toPixI(resolution);
    }
}
