package com.fr.view.cal;

import com.fr.report.core.cal.block.PolyWorkSheetExecuter;
import com.fr.report.poly.PolyWorkSheet;

import java.util.Map;

/**
 * Executes the blocks of a poly sheet for data analysis.
 */
public class AnalyPolyWorkSheetExecuter extends PolyWorkSheetExecuter {

    public AnalyPolyWorkSheetExecuter(PolyWorkSheet report, Map parameterMap) {
        // Adds nothing to the parent; the report and parameters are passed on unchanged.
        super(report, parameterMap);
    }
}
