package com.fr.report.core.cal;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * Tells which rows of a data model a data set function works on: all of them, unless a subclass
 * narrows them.
 */
public class SOURCE {

    /**
     * The rows 0 to the row count - 1; none when the row count cannot be read.
     */
    public int[] getSourceRows(DataModel model) {
        try {
            // Row indexes 0 to count - 1; a count of 3 gives 0, 1, 2.
            return IntList.range(model.getRowCount());
        } catch (TableDataException e) {
            // Logged and swallowed, so the function sees no rows instead of failing.
            FRContext.getLogger().error(e.getMessage(), e);
            return new int[0];
        }
    }
}
