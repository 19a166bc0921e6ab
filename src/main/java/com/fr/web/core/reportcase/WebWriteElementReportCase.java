package com.fr.web.core.reportcase;

import com.fr.report.report.ECReport;
import com.fr.stable.web.Repository;

/**
 * A fill-in report as one web page shows it whole.
 */
public class WebWriteElementReportCase extends AbstractWebReportCase {

    /**
     * Adds nothing to the common part; the whole report is the case's report.
     */
    public WebWriteElementReportCase(ECReport report, Repository repo) {
        super(report, repo);
    }
}
