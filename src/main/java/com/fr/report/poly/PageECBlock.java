package com.fr.report.poly;

import com.fr.report.cell.UnSupportCellCaseCreator;

/**
 * The calculated element case block of a poly sheet for paged viewing.
 */
public class PageECBlock extends ResultECBlock {

    public PageECBlock() {
        // Uses the same creator as AnalyECBlock; the two differ only in type.
        super(UnSupportCellCaseCreator.getInstance());
    }
}
