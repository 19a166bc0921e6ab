package com.fr.data;

import com.fr.base.TableData;

/**
 * What holds named table data, such as a template; a calculation keeps the current one as its
 * attribute under this class.
 */
public interface TableDataSource {

    /**
     * The table data of this name, or null.
     */
    TableData getTableData(String name);
}
