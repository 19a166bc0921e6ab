/*
 * Lets a subclass supply table data through four abstract accessors. createDataModel wraps this
 * object in an anonymous AbstractDataModel whose methods call back into those accessors on each
 * call, so the model reads current values rather than a copy. The calculator, row count and name
 * arguments are ignored, and the data has no parameters.
 */
package com.fr.data;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

/**
 * Table data written in Java: a subclass gives its columns and values, and every calculation
 * reads them through a model over this object.
 */
public abstract class AbstractTableData implements TableData {

    public abstract int getColumnCount() throws TableDataException;

    public abstract String getColumnName(int columnIndex) throws TableDataException;

    public abstract int getRowCount() throws TableDataException;

    public abstract Object getValueAt(int rowIndex, int columnIndex);

    public DataModel createDataModel(Calculator calculator) {
        // A new model is made per call, yet all of them read through to this object; hasRow uses
        // getRowCount here, so with 3 rows hasRow(2) is true and hasRow(3) false.
        return new AbstractDataModel() {

            public int getColumnCount() throws TableDataException {
                return AbstractTableData.this.getColumnCount();
            }

            public String getColumnName(int columnIndex) throws TableDataException {
                return AbstractTableData.this.getColumnName(columnIndex);
            }

            public int getRowCount() throws TableDataException {
                return AbstractTableData.this.getRowCount();
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                return AbstractTableData.this.getValueAt(rowIndex, columnIndex);
            }

            // Empty because the model holds nothing of its own to free.
            public void release() {
            }
        };
    }

    /**
     * The row count is ignored, so a caller asking for fewer rows still gets every row.
     */
    public DataModel createDataModel(Calculator calculator, int rowCount) {
        return createDataModel(calculator);
    }

    public DataModel createDataModel(Calculator calculator, String name) {
        return createDataModel(calculator);
    }

    public ParameterProvider[] getParameters(Calculator calculator) {
        // A new empty array on each call, never null.
        return new ParameterProvider[0];
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
