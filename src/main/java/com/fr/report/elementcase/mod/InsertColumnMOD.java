package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * A column inserted at the index: later columns move right, the new one has the default width.
 */
public class InsertColumnMOD extends ColumnRowMOD {

    public InsertColumnMOD(int index, DynamicUnitList unitList) {
        super(index, unitList);
    }

    protected boolean isColumn() {
        return true;
    }

    protected int mod(int position) {
        // A reference at the index itself moves too: with index 2, column C becomes D and column B
        // stays.
        return position >= index ? position + 1 : position;
    }

    public void modUnitList() {
        unitList.insert(index);
    }
}
