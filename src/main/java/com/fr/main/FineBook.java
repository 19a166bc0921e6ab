package com.fr.main;

import com.fr.data.TableDataSource;
import com.fr.report.report.Report;
import com.fr.web.attr.ReportWebAttr;

/**
 * A workbook: its reports, in order, and the table data they share.
 */
public interface FineBook extends TableDataSource {

    /**
     * Indexes for getReport run from 0 to one below this count.
     */
    int getReportCount();

    Report getReport(int index);

    /**
     * The web settings of this book; null when it keeps none of its own.
     */
    ReportWebAttr getReportWebAttr();
}
