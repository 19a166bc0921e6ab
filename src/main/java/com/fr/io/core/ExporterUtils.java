package com.fr.io.core;

import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.elementcase.ElementGetter;

/**
 * What the exporters that write cells need of a printed page.
 */
public class ExporterUtils {

    private ExporterUtils() {
    }

    /**
     * The one grid of cells the page shows, null when it shows none or several (a page of
     * several blocks can't be written as cells).
     */
    public static ClippedPageProvider support(ReportPageProvider reportPage) {
        if (reportPage == null) {
            return null;
        }
        ClippedPageProvider[] pages = reportPage.getPages();
        // Only one page that is also an ElementGetter has cells to write, so a null array, an
        // empty one or several blocks all give null.
        if (pages == null || pages.length != 1 || !(pages[0] instanceof ElementGetter)) {
            return null;
        }
        return pages[0];
    }
}
