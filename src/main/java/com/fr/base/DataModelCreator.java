package com.fr.base;

import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;

/**
 * What makes the data models of database queries during a calculation.
 */
public interface DataModelCreator {

    /**
     * The model of the query, already filled with its parameter values.
     */
    DataModel createDBDataModel(DBTableData tableData, String sql);
}
