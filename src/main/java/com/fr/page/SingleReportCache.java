package com.fr.page;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The pages of a print job read from the server, each once: the page of index i is asked for with
 * cmd=print_page and its number (i + 1) in place of cmd=print in the job's URL.
 */
public class SingleReportCache implements BaseSingleReportCache {

    /**
     * Keyed by zero-based index. Filled only by getReportPage and emptied only by
     * clearReportPageCache.
     */
    private Map<Integer, ReportPageProvider> pages = new HashMap<Integer, ReportPageProvider>();

    public SingleReportCache() {
    }

    /**
     * Synchronized, so callers at the same time read each page from the server once. A failed read
     * caches nothing and is tried again on the next call.
     */
    public synchronized ReportPageProvider getReportPage(URL servletURL, int index) throws Exception {
        ReportPageProvider page = pages.get(Integer.valueOf(index));
        if (page == null) {
            // The lookahead replaces cmd=print only where the parameter ends, leaving any
            // cmd=print_page alone. E.g. index 0 turns ?cmd=print&id=3 into
            // ?cmd=print_page&pn=1&id=3.
            URL pageURL = new URL(servletURL.toString().replaceAll("cmd=print(?=&|$)",
                    "cmd=print_page&pn=" + (index + 1)));
            InputStream input = pageURL.openStream();
            try {
                page = new PageXmlOperator().deXmlizable4ReportPage(input);
            } finally {
                input.close();
            }
            if (page == null) {
                throw new IllegalStateException("No page " + (index + 1) + " at " + pageURL);
            }
            pages.put(Integer.valueOf(index), page);
        }
        return page;
    }

    public synchronized void clearReportPageCache() {
        pages.clear();
    }
}
