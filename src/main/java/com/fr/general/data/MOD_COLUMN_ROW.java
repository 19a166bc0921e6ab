package com.fr.general.data;

/**
 * A change of the columns or rows of a report (a column or row inserted or removed), which
 * rewrites the cell references of formulas to follow it.
 */
public abstract class MOD_COLUMN_ROW {

    /**
     * The formula statement with its cell references moved by this change; a leading '=' of the
     * statement is not part of the result.
     */
    public abstract String mod_fm_statement(String statement);
}
