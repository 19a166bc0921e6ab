package com.fr.data.impl;

import com.fr.general.data.DataModel;

/**
 * A data model together with the rows of it that are being worked on, such as the rows of one
 * group.
 */
public class RowsDataModel {

    private DataModel dataModel;
    /**
     * Row indexes into the data model; the array is kept as given, not copied.
     */
    private int[] rows;

    public RowsDataModel(DataModel dataModel, int[] rows) {
        this.dataModel = dataModel;
        this.rows = rows;
    }

    public DataModel getDataModel() {
        return dataModel;
    }

    public int[] getRows() {
        return rows;
    }
}
