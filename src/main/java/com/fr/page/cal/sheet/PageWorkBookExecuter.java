/*
 * Runs a workbook with a parameter map for paged viewing, adding nothing to the WorkBookExecuter
 * it extends.
 */
package com.fr.page.cal.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.report.core.sheet.WorkBookExecuter;

import java.util.Map;

/**
 * Executes a workbook for paged viewing.
 */
public class PageWorkBookExecuter extends WorkBookExecuter {

    public PageWorkBookExecuter(WorkBook workBook, Map parameterMap) {
        super(workBook, parameterMap);
    }
}
