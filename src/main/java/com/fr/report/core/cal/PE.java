package com.fr.report.core.cal;

import com.fr.stable.ColumnRow;

/**
 * A parent element of the expansion: something a cell can hang under, to its left or above it,
 * while a sheet is calculated.
 */
public interface PE {

    /**
     * The left parent, null when there is none.
     */
    PE getLeftPE();

    /**
     * The up parent, null when there is none.
     */
    PE getUpPE();

    /**
     * The place of the template cell this element was made from.
     */
    ColumnRow getColumnRowFrom();

    /**
     * The result boxes this element stands for.
     */
    BoxCE[] getResultBoxCE();
}
