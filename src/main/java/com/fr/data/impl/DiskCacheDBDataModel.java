package com.fr.data.impl;

import java.util.List;

/**
 * A query whose rows are kept in a temporary file as they are read, for results too large for
 * memory.
 */
public class DiskCacheDBDataModel extends MemCachedDBDataModel {

    public DiskCacheDBDataModel(Connection database, String sql) {
        super(database, sql);
    }

    /**
     * Only the row store is overridden; everything else is inherited.
     */
    protected List createRowList() {
        return new DiskCacheRowList();
    }
}
