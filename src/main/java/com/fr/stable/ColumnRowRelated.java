package com.fr.stable;

/**
 * A value that refers to cells.
 */
public interface ColumnRowRelated {

    /**
     * The cells it refers to.
     */
    ColumnRow[] getRelatedColumnRows();
}
