package com.fr.report.worksheet;

import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.UnSupportCellCaseCreator;
import com.fr.report.core.cal.BEB;

/**
 * The result of a worksheet calculated for data analysis: it keeps the boxes of its
 * calculation, whose cells know the cells expanded under them.
 */
public class AnalysisRWorkSheet extends AbstractResECWorkSheet {

    /**
     * Set only through the constructor; the no-argument constructor leaves it null.
     */
    private BEB[][] be_beb_2D;

    public AnalysisRWorkSheet() {
    }

    public AnalysisRWorkSheet(BEB[][] be_beb_2D) {
        this.be_beb_2D = be_beb_2D;
    }

    /**
     * Asked for during construction, so it returns a shared instance, not a field.
     */
    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return UnSupportCellCaseCreator.getInstance();
    }
}
