package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * The row at the index removed: later rows move up; references to it are kept.
 */
public class RemoveRowMOD extends ColumnRowMOD {

    public RemoveRowMOD(int index, DynamicUnitList unitList) {
        super(index, unitList);
    }

    protected boolean isColumn() {
        return false;
    }

    protected int mod(int position) {
        // With index 3, row 4 stays as it is and row 5 becomes row 4, so two references can end up
        // the same.
        return position > index ? position - 1 : position;
    }

    public void modUnitList() {
        unitList.remove(index);
    }
}
