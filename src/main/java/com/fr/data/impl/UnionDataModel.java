package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.util.List;

/**
 * The rows of several data models one after another. Columns go by position: there are as many
 * as the widest model has, named as in the first model that has them; a model narrower than that
 * gives null in the columns it lacks.
 */
public class UnionDataModel extends AbstractDataModel {

    private DataModel[] models;

    public UnionDataModel(List dataModels) {
        // The list is copied into an array once; later changes to the list are not seen.
        this.models = (DataModel[]) dataModels.toArray(new DataModel[dataModels.size()]);
    }

    public int getColumnCount() throws TableDataException {
        int count = 0;
        for (int i = 0; i < models.length; i++) {
            // Example: models 2 and 3 columns wide give 3.
            count = Math.max(count, models[i].getColumnCount());
        }
        return count;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        for (int i = 0; i < models.length; i++) {
            // The first model wide enough names the column: with widths 2 and 3, column 2 takes
            // its name from the second model.
            if (columnIndex < models[i].getColumnCount()) {
                return models[i].getColumnName(columnIndex);
            }
        }
        throw new TableDataException("Column index out of range: " + columnIndex);
    }

    public int getRowCount() throws TableDataException {
        int count = 0;
        for (int i = 0; i < models.length; i++) {
            count += models[i].getRowCount();
        }
        return count;
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        int row = rowIndex;
        // Example: row counts 3 and 5 make row 4 row 1 of the second model. A negative index skips
        // the loop and throws.
        for (int i = 0; i < models.length && row >= 0; i++) {
            int rowCount = models[i].getRowCount();
            if (row < rowCount) {
                // A column this model lacks gives null.
                return columnIndex < models[i].getColumnCount() ? models[i].getValueAt(row, columnIndex) : null;
            }
            row -= rowCount;
        }
        throw new TableDataException("Row index out of range: " + rowIndex);
    }

    /**
     * Releases every model; the first failure is thrown after all were tried.
     */
    public void release() throws Exception {
        Exception failure = null;
        // Each model is released even after another fails, so one failure does not leave the rest
        // held.
        for (int i = 0; i < models.length; i++) {
            try {
                models[i].release();
            } catch (Exception e) {
                if (failure == null) {
                    failure = e;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
