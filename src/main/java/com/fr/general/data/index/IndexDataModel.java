package com.fr.general.data.index;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * A data model that keeps an index of its column values, so the rows holding a value are found
 * without reading every row.
 */
public interface IndexDataModel extends DataModel {

    /**
     * The rows whose value in the column equals the key, in ascending order; empty when none does.
     */
    int[] getAllRowByKey(Object key, int columnIndex) throws TableDataException;
}
