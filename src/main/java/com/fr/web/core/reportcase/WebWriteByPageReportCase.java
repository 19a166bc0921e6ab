package com.fr.web.core.reportcase;

/**
 * A page of a fill-in report as the web page shows it; the write module registers it under
 * "WebWriteByPageReportCase" for the paged fill-in view.
 */
public class WebWriteByPageReportCase extends AbstractWebReportCase {
}
