package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * A row inserted at the index: later rows move down, the new one has the default height.
 */
public class InsertRowMOD extends ColumnRowMOD {

    public InsertRowMOD(int index, DynamicUnitList unitList) {
        super(index, unitList);
    }

    protected boolean isColumn() {
        return false;
    }

    protected int mod(int position) {
        // With index 4, row 5 (index 4) becomes row 6, and the rows above it keep their numbers.
        return position >= index ? position + 1 : position;
    }

    public void modUnitList() {
        unitList.insert(index);
    }
}
