package com.fr.page.cal;

import com.fr.report.core.cal.block.PolyWorkSheetExecuter;
import com.fr.report.poly.PolyWorkSheet;

import java.util.Map;

/**
 * Executes the blocks of a poly sheet for paged viewing.
 */
public class PagePolyWorkSheetExecuter extends PolyWorkSheetExecuter {

    /**
     * Passes the sheet and parameters on unchanged; adds nothing to its superclass.
     */
    public PagePolyWorkSheetExecuter(PolyWorkSheet report, Map parameterMap) {
        super(report, parameterMap);
    }
}
