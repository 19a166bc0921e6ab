package com.fr.data.util.function;

/**
 * A data set function that works in the context of the calculation: the names of the table
 * data being worked on, innermost last, are the list the calculator keeps under
 * {@link #CUR_DSNAME}.
 */
public abstract class CurrentContextDataSetFunction extends DataSetFunction {

    /**
     * The calculator attribute holding the list of the current table data names.
     */
    public static final String CUR_DSNAME = "__cur_dsname__";
}
