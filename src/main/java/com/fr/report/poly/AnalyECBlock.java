package com.fr.report.poly;

import com.fr.report.cell.UnSupportCellCaseCreator;

/**
 * The calculated element case block of a poly sheet for data analysis.
 */
public class AnalyECBlock extends ResultECBlock {

    public AnalyECBlock() {
        // Takes UnSupportCellCaseCreator as its cell creator, the same as PageECBlock.
        super(UnSupportCellCaseCreator.getInstance());
    }
}
