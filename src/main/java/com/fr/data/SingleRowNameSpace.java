package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Gives formulas the values of one row of a data model by column name (in any letter case), and
 * the value being worked on as "$$". A row index outside the model gives no column values.
 */
public class SingleRowNameSpace extends AbstractNameSpace {

    private static final String CURRENT_VALUE = "$$";

    private DataModel dataModel;
    private int rowIndex;
    private Object currentValue;

    public SingleRowNameSpace(DataModel dataModel, int rowIndex, Object currentValue) {
        this.dataModel = dataModel;
        this.rowIndex = rowIndex;
        this.currentValue = currentValue;
    }

    /**
     * Lets one instance be reused while walking the rows of the model.
     */
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setCurrentValue(Object currentValue) {
        this.currentValue = currentValue;
    }

    public Object getVariable(Object key, CalculatorProvider cal) {
        // Checked before the model, so "$$" works even without a data model.
        if (CURRENT_VALUE.equals(key)) {
            return currentValue;
        }
        // Only text keys can name a column.
        if (!(key instanceof String) || dataModel == null) {
            return null;
        }
        try {
            if (rowIndex < 0 || rowIndex >= dataModel.getRowCount()) {
                return null;
            }
            int columnCount = dataModel.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                // With duplicate column names, the first matching column wins.
                if (ComparatorUtils.tableDataColumnNameEquals((String) key, dataModel.getColumnName(i))) {
                    return dataModel.getValueAt(rowIndex, i);
                }
            }
        } catch (TableDataException e) {
            // A failing model is logged and the name is treated as unknown.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return null;
    }
}
