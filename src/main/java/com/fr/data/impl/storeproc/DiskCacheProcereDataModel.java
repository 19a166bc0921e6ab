package com.fr.data.impl.storeproc;

import com.fr.data.impl.DiskCacheRowList;

import java.util.List;

/**
 * A stored procedure result too large for memory: its rows are moved to a temporary file.
 */
public class DiskCacheProcereDataModel extends ProcedureDataModel {

    private DiskCacheRowList rowList = new DiskCacheRowList();

    /**
     * @param rowList the rows, each an Object[]; they are copied to the file
     */
    public DiskCacheProcereDataModel(List rowList, String[] columnNames, String name) {
        super(columnNames, name);
        // The rows are added to this model's own list, so the caller's list is not kept.
        this.rowList.addAll(rowList);
    }

    public int getRowCount() {
        return rowList.size();
    }

    /**
     * Null for a row or column out of range.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row or column out of range gives null rather than throwing.
        if (rowIndex < 0 || rowIndex >= rowList.size()) {
            return null;
        }
        Object[] row = (Object[]) rowList.get(rowIndex);
        return columnIndex >= 0 && columnIndex < row.length ? row[columnIndex] : null;
    }

    /**
     * Deletes the file.
     */
    public void release() {
        rowList.clear();
    }
}
