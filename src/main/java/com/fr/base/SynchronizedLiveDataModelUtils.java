package com.fr.base;

import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;

/**
 * The model maker of the calculation running on the current thread.
 */
public class SynchronizedLiveDataModelUtils {

    /**
     * Key of the calculator attribute holding the data models a calculation has made, by name.
     */
    public static final Object CUR_LIVE_RS = new Object();

    /**
     * Each thread sees only the creator it put; a pooled thread keeps its last creator until put
     * is called again, and put(null) clears it.
     */
    private static final ThreadLocal SHEET_EXECUTER = new ThreadLocal();

    private SynchronizedLiveDataModelUtils() {
    }

    /**
     * Makes the creator the model maker of this thread's calculation.
     */
    public static void put(DataModelCreator creator) {
        SHEET_EXECUTER.set(creator);
    }

    /**
     * @return the model maker of this thread, or null outside a calculation
     */
    public static DataModelCreator getSheetExecuter() {
        return (DataModelCreator) SHEET_EXECUTER.get();
    }

    /**
     * The model of the query as the table data's settings want it: in memory, or on disk beyond
     * its row limit.
     */
    public static DataModel createDefaultDBDataModel(DBTableData tableData, String sql) {
        // The row limit is read from the table data at each call, so a change to it applies to the
        // next query.
        return DBTableData.createCacheableDBResultSet(tableData.getDatabase(), sql, tableData.getMaxMemRowCount());
    }
}
