package com.fr.page;

/**
 * The report pages kept while they are printed one by one.
 */
public interface BaseSingleReportCache {

    /**
     * Drops the pages kept.
     */
    void clearReportPageCache();
}
