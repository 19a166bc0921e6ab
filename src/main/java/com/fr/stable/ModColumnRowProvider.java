package com.fr.stable;

/**
 * A change of the columns or rows of a report, as the objects holding formulas see it: it moves
 * the cell references of a formula statement to follow the change.
 */
public interface ModColumnRowProvider {

    /**
     * The statement with its cell references moved by this change.
     */
    String mod_fm_statement(String statement);
}
