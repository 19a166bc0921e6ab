package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * The column at the index removed: later columns move left; references to it are kept.
 */
public class RemoveColumnMOD extends ColumnRowMOD {

    public RemoveColumnMOD(int index, DynamicUnitList unitList) {
        super(index, unitList);
    }

    protected boolean isColumn() {
        return true;
    }

    protected int mod(int position) {
        // The removed column keeps its index: with index 1, B stays B and C becomes B.
        return position > index ? position - 1 : position;
    }

    public void modUnitList() {
        unitList.remove(index);
    }
}
