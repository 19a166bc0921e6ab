package com.fr.general.data;

import com.fr.stable.FormulaProvider;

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

    /**
     * Moves the cell references of the object when it is a formula; other objects stay as they
     * are.
     */
    public void mod_object(Object obj) {
        if (obj instanceof FormulaProvider) {
            FormulaProvider formula = (FormulaProvider) obj;
            // mod_fm_statement leaves the "=" out of its result, so it is put back in front here.
            formula.setContent("=" + mod_fm_statement(formula.getContent()));
        }
    }
}
