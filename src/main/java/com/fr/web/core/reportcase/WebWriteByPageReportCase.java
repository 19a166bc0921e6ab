package com.fr.web.core.reportcase;

import com.fr.report.report.ECReport;
import com.fr.stable.web.Repository;

/**
 * A page of a fill-in report as the web page shows it; the write module registers it under
 * "WebWriteByPageReportCase" for the paged fill-in view.
 */
public class WebWriteByPageReportCase extends AbstractWebReportCase {

    /**
     * The page is handed on as the report, so sizes and the first cell refer to this page alone.
     */
    public WebWriteByPageReportCase(ECReport page, Repository repo) {
        super(page, repo);
    }
}
