package com.fr.general.data;

/**
 * The rows and columns that table data gives for one calculation.
 */
public interface DataModel {

    /**
     * A model with no columns and no rows.
     */
    DataModel EMPTY_DATAMODEL = new DataModel() {

        // The empty model never throws, and release may be called any number of times.
        public int getColumnCount() {
            return 0;
        }

        // Any index gives null here, never an exception.
        public String getColumnName(int columnIndex) {
            return null;
        }

        public boolean hasRow(int rowIndex) {
            return false;
        }

        public int getRowCount() {
            return 0;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return null;
        }

        public void release() {
        }
    };

    int getColumnCount() throws TableDataException;

    String getColumnName(int columnIndex) throws TableDataException;

    /**
     * Whether the row of this index exists; may read fewer rows than getRowCount needs.
     */
    boolean hasRow(int rowIndex) throws TableDataException;

    int getRowCount() throws TableDataException;

    Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    /**
     * Frees what the model holds, such as its database connection.
     */
    void release() throws Exception;
}
