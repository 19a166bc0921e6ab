package com.fr.report.worksheet;

import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.UnSupportCellCaseCreator;

/**
 * The result of a worksheet calculated for paged viewing.
 */
public class PageRWorkSheet extends AbstractResECWorkSheet {

    public PageRWorkSheet() {
    }

    /**
     * Asked for during construction, before this class's fields are set.
     */
    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return UnSupportCellCaseCreator.getInstance();
    }
}
