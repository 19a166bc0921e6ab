package com.fr.page;

import java.net.URL;

/**
 * The report pages kept while they are printed one by one.
 */
public interface BaseSingleReportCache {

    /**
     * Drops the pages kept.
     */
    void clearReportPageCache();

    /**
     * The page of the index (from 0) of the print job the servlet URL asks for, kept once read.
     */
    ReportPageProvider getReportPage(URL servletURL, int index) throws Exception;
}
