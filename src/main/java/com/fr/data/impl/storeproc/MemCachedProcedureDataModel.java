/*
 * Serves stored-procedure result rows held in memory as a list of Object[] rows, with each read
 * and release synchronized on the instance. trans2TableData hands the column names and current row
 * list to an EmbeddedTableData, and trans2Self rebuilds the row list from an EmbeddedTableData's
 * row data after the superclass step.
 */
package com.fr.data.impl.storeproc;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.List;

public final class MemCachedProcedureDataModel extends ProcedureDataModel {

	private List rowList;
	
	public MemCachedProcedureDataModel(List rowList, String[] columnNames, String name){
		super(columnNames, name);
		this.rowList = rowList;
	}

	public boolean hasRow(int rowIndex) throws TableDataException {
        synchronized(this){
			return rowList.size() > rowIndex;
		}
	}

	public int getRowCount() throws TableDataException {
        synchronized(this){
            return rowList.size();
		}
	}

	/**
	 * hasRow re-enters the same monitor, which Java locks allow; a row past the end gives null,
	 * and any exception, such as a bad column index, also gives null.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        synchronized(this){
            try{
                return hasRow(rowIndex) ? ((Object []) rowList.get(rowIndex))[columnIndex] : null;
            }catch(Exception ex){
                return null;
            }
		}
	}

	public void release() throws Exception {
        synchronized(this){
			// Empties the existing list in place instead of replacing it, so row count drops to
			// zero.
			rowList.clear();
		}
	}

	public void trans2TableData(EmbeddedTableData tableData) {
        tableData.addColumnNameAndData(getColumnName(), rowList, getName());
	}
    
    /**
     * 自身释放掉列数据，然后重新取值
     */
    public void trans2Self(EmbeddedTableData tableData){
        // Every source row yields one copied Object[] in order. A null source row still yields an
        // empty row, so row indexes stay aligned.
        super.trans2Self(tableData);

        List rowDataList;
		List rowData = new ArrayList();
		List orgData = tableData.getRowData();
		rowDataList = rowData;
		for (int i = 0; i < orgData.size(); i++) {
			List newInnerData = new ArrayList();
			// A placeholder is added first so that index i exists for the set calls below.
			rowData.add(newInnerData);
			List orgInnerData = (List) orgData.get(i);
			if (orgInnerData == null) {
				rowData.set(i, new Object[0]);
				continue;
			}
			for (int j = 0; j < orgInnerData.size(); j++) {
				newInnerData.add(orgInnerData.get(j));
			}
			rowData.set(i, newInnerData.toArray());
		}
		// The field is replaced only once the full copy is built.
		this.rowList = rowDataList;
    }
}
