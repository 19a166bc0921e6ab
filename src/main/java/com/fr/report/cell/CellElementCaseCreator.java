package com.fr.report.cell;

/**
 * Makes the kind of cell an element case holds, for a value set where there is no cell yet.
 */
public interface CellElementCaseCreator {

    /**
     * The kind of cell returned must be the kind the element case holds.
     */
    CellElement createDefaultCellElementCase();
}
