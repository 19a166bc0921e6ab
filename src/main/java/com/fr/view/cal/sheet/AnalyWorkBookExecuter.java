package com.fr.view.cal.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.report.core.sheet.WorkBookExecuter;

import java.util.Map;

/**
 * Executes a workbook for data analysis.
 */
public class AnalyWorkBookExecuter extends WorkBookExecuter {

    public AnalyWorkBookExecuter(WorkBook workBook, Map parameterMap) {
        // Adds nothing to the parent; the workbook and parameters are passed on unchanged.
        super(workBook, parameterMap);
    }
}
