/*
 * Builds a page set of exactly one SheetPage for a calculated report. The page holds a single
 * ClippedECPage that covers every row and column, with no paper. It uses the report's settings, or
 * the defaults when the report has none.
 */
package com.fr.page.generator;

import com.fr.page.ClippedECPage;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.page.SheetPage;
import com.fr.page.pageset.ArrayPageSet;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.FT;

/**
 * Makes a calculated report one page, uncut by any paper: every column and row on one sheet.
 */
public class SheetPageGenerator {

    private ResultECReport report;

    public SheetPageGenerator(ResultECReport report) {
        this.report = report;
    }

    public PageSetProvider generateReportPageSet() {
        ReportSettingsProvider settings = report.getReportSettings() == null ? ReportSettings.DEFAULTSETTINGS
                : report.getReportSettings();
        // The total is 1 and the paper is null, with one row band 0 to the row count and one
        // column band 0 to the column count.
        ClippedECPage clipped = new ClippedECPage(report, report, 1, null,
                new FT[]{new FT(0, report.getRowCount())}, new FT[]{new FT(0, report.getColumnCount())}, 1, 1);
        return new ArrayPageSet(new ReportPageProvider[]{new SheetPage(new ClippedPageProvider[]{clipped}, settings,
                report.getReportPageAttr())});
    }
}
