/*
 * Adds the settings and the owning book to the block list of a poly report, as plain fields set
 * and read with no checks.
 */
package com.fr.report.poly;

import com.fr.main.FineBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.TemplateReport;

/**
 * A template sheet made of blocks laid out freely.
 */
public class PolyWorkSheet extends AbstractPolyReport implements TemplateReport {

    private ReportSettingsProvider reportSettings;
    private FineBook book;

    /**
     * Null until setReportSettings is called.
     */
    public ReportSettingsProvider getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettingsProvider settings) {
        this.reportSettings = settings;
    }

    public FineBook getBook() {
        return book;
    }

    public void setBook(FineBook book) {
        this.book = book;
    }

    /**
     * Returns null for every page type, for headers and footers alike: the sheet keeps none of its
     * own.
     */
    public ReportHFProvider getHeader(int reportPageType) {
        return null;
    }

    public ReportHFProvider getFooter(int reportPageType) {
        return null;
    }
}
