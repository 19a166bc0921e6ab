package com.fr.report.report;

import com.fr.main.FineBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;

import java.util.Iterator;

/**
 * A report of a workbook.
 */
public interface Report {

    /**
     * The element cases the report is made of.
     */
    Iterator iteratorOfElementCase();

    /**
     * The page settings of the report, null when it has none of its own.
     */
    ReportSettingsProvider getReportSettings();

    /**
     * Passing null leaves the report without settings of its own, so getReportSettings then
     * returns null.
     */
    void setReportSettings(ReportSettingsProvider settings);

    /**
     * The workbook the report belongs to.
     */
    FineBook getBook();

    /**
     * The header of the pages of the given page type, null when none.
     */
    ReportHFProvider getHeader(int reportPageType);

    /**
     * The footer of the pages of the type, null when none.
     */
    ReportHFProvider getFooter(int reportPageType);
}
