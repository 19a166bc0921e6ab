package com.fr.web.core;

import com.fr.main.TemplateWorkBook;

/**
 * A session that shows a report: the workbook it was opened on and the number of its reports.
 */
public interface ReportSession {

    /**
     * The template the session was opened on, not its executed result.
     */
    TemplateWorkBook getContextBook();

    int getReportCount();

    /**
     * The name of the report at the index, as the page's sheet tabs show it.
     */
    String getReportName(int index);
}
