package com.fr.main;

import com.fr.data.TableDataSource;
import com.fr.report.report.Report;

/**
 * A workbook: its reports, in order, and the table data they share.
 */
public interface FineBook extends TableDataSource {

    int getReportCount();

    Report getReport(int index);
}
