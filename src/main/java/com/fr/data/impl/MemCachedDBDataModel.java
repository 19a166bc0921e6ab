package com.fr.data.impl;

import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.List;

/**
 * A query whose rows are kept in memory as they are read; rows are read only as far as they are
 * asked for, and the connection is released once the last row is read.
 */
public class MemCachedDBDataModel extends AbstractDBDataModel {

    /**
     * The rows read so far, in result order; row i of the result is rowList.get(i).
     */
    private transient List rowList = createRowList();

    public MemCachedDBDataModel(Connection database, String sql) {
        super(database, sql);
    }

    protected void initRowValueStatus() {
        // The old list is emptied before it is replaced, so anyone still holding it sees no rows.
        rowList.clear();
        rowList = createRowList();
    }

    /**
     * The list that holds the rows read, each an Object[].
     */
    protected List createRowList() {
        return new ArrayList();
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        // Reads up to this row first. A negative index reads nothing and gives false.
        readTo(rowIndex);
        return rowIndex >= 0 && rowIndex < rowList.size();
    }

    public int getRowCount() throws TableDataException {
        // An index no result reaches, so the walk goes on to the last row.
        readTo(Integer.MAX_VALUE - 1);
        return rowList.size();
    }

    /**
     * Null for a row past the last one.
     */
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        if (!hasRow(rowIndex)) {
            return null;
        }
        // A columnIndex outside the row throws ArrayIndexOutOfBoundsException.
        return ((Object[]) rowList.get(rowIndex))[columnIndex];
    }

    /**
     * Reads rows until the row of this index is held or the result ends.
     */
    private void readTo(final int rowIndex) throws TableDataException {
        // Synchronized so that two readers don't walk the result set at once or add rows out of
        // order.
        synchronized (this) {
            // Nothing more is read when the row is already held or isCheckRowOver holds.
            if (rowIndex < rowList.size() || isCheckRowOver()) {
                return;
            }
            try {
                iterateResultSet(new IterateResultSetListener() {
                    private Object[] row;

                    public void init() {
                    }

                    public boolean beforeGetValuesbyRowIndex(int columnCount) {
                        // A fresh array for each row, so every stored row is an array of its own.
                        row = new Object[columnCount];
                        return true;
                    }

                    public void afterGetValueByColumnRowIndex(Object value, int columnIndex) {
                        row[columnIndex] = value;
                    }

                    public void exceptionOnGetValueByColumnRowIndex(int columnIndex) {
                        // A value that can't be read is kept as null, so the row still has every
                        // column.
                        row[columnIndex] = null;
                    }

                    public boolean checkLastAndBreak() {
                        // The walk is never ended here; stopping is left to
                        // afterGetValuesByRowIndex, which keeps the result set open for the next
                        // readTo.
                        return false;
                    }

                    public boolean afterGetValuesByRowIndex() {
                        rowList.add(row);
                        // Stops once the asked row is held: asked for row 4, the walk stops after
                        // the fifth row and leaves the rest for a later call.
                        return rowList.size() > rowIndex;
                    }

                    public void afterIterator() {
                    }
                });
            } catch (TableDataException e) {
                // Passed on as it is; any other failure is wrapped, so callers only see
                // TableDataException.
                throw e;
            } catch (Exception e) {
                throw new TableDataException(e.getMessage(), e);
            }
        }
    }
}
