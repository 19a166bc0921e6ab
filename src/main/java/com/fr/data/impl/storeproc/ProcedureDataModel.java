package com.fr.data.impl.storeproc;

import com.fr.data.AbstractDataModel;
import com.fr.data.impl.EmbeddedTableData;

/**
 * One result of a stored procedure call: a result set or an out parameter, with its name.
 */
public abstract class ProcedureDataModel extends AbstractDataModel {

    private String[] columnNames;
    private String name;

    protected ProcedureDataModel(String[] columnNames, String name) {
        this.columnNames = columnNames;
        this.name = name;
    }

    /**
     * Returns the array itself, not a copy, so changing it changes this model's column names.
     */
    public String[] getColumnName() {
        return columnNames;
    }

    public String getName() {
        return name;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        // No range check: an index outside the names throws ArrayIndexOutOfBoundsException.
        return columnNames[columnIndex];
    }

    /**
     * Takes the column names of the table data in place of its own; subclasses take its rows.
     */
    public void trans2Self(EmbeddedTableData tableData) {
        // Example: table data with columns a and b gives the names [a, b], whatever the number of
        // names before.
        String[] names = new String[tableData.getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = tableData.getColumnName(i);
        }
        this.columnNames = names;
    }
}
