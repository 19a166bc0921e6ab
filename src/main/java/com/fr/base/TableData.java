package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.ParameterProvider;

/**
 * A source of rows: it makes a data model for each calculation.
 */
public interface TableData extends FCloneable {

    /**
     * Table data that gives the empty model and no parameters.
     */
    TableData EMPTY_TABLEDATA = new TableData() {

        public DataModel createDataModel(Calculator calculator) {
            // Every request gets the same empty model, whatever row count or name it asks for.
            return DataModel.EMPTY_DATAMODEL;
        }

        public DataModel createDataModel(Calculator calculator, int rowCount) {
            return DataModel.EMPTY_DATAMODEL;
        }

        public DataModel createDataModel(Calculator calculator, String name) {
            return DataModel.EMPTY_DATAMODEL;
        }

        public ParameterProvider[] getParameters(Calculator calculator) {
            // A new empty array each call, so a caller may keep or fill it.
            return new ParameterProvider[0];
        }

        public Object clone() {
            // It has no fields, so the one instance serves as its own copy.
            return this;
        }
    };

    /**
     * @return the model of the data, never null
     */
    DataModel createDataModel(Calculator calculator);

    /**
     * The model when only the first rowCount rows are wanted; 0 asks for the columns only.
     */
    DataModel createDataModel(Calculator calculator, int rowCount);

    /**
     * The model of the result of this name, for table data with several results.
     */
    DataModel createDataModel(Calculator calculator, String name);

    /**
     * The parameters of this table data, with the values that the calculator gives them.
     */
    ParameterProvider[] getParameters(Calculator calculator);
}
