package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.TableDataException;

/**
 * One user's view of a query model that several users share: it registers with the model, and
 * releasing it frees the model only when no other view is left.
 */
public class SharedDBDataModel extends AbstractDataModel {

    private AbstractDBDataModel dataModel;

    public SharedDBDataModel(AbstractDBDataModel dataModel) {
        this.dataModel = dataModel;
        // Registers at construction, so every view counts as a user of the shared model until it
        // is released.
        dataModel.register(this);
    }

    /**
     * Every read goes straight to the shared model.
     */
    public int getColumnCount() throws TableDataException {
        return dataModel.getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return dataModel.getColumnName(columnIndex);
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        return dataModel.hasRow(rowIndex);
    }

    public int getRowCount() throws TableDataException {
        return dataModel.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return dataModel.getValueAt(rowIndex, columnIndex);
    }

    public void release() throws Exception {
        // Unregister before tryDestroy: otherwise this view would still count as a user and the
        // model could not be freed.
        dataModel.unRegister(this);
        dataModel.tryDestroy();
    }
}
