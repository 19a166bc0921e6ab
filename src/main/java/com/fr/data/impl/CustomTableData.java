/*
 * A table data set with no columns and no rows, where every cell and column name is null.
 */
package com.fr.data.impl;

import com.fr.data.AbstractTableData;
import com.fr.general.data.TableDataException;

public class CustomTableData extends AbstractTableData {

    public int getColumnCount() throws TableDataException {
        return 0;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return null;
    }

    public int getRowCount() throws TableDataException {
        return 0;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return null;
    }
}
