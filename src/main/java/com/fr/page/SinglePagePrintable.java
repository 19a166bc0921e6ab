/*
 * Prints one page of a report through java.awt.print. When the printer asks for it, the page at
 * this instance's index is fetched from the cache by the servlet URL. It can be given the report
 * settings of the first page, and is then painted by PagePainter at 72 dpi. Without a cache it
 * answers no such page. Any failure while fetching or painting is logged and also ends as no such
 * page.
 */
package com.fr.page;

import com.fr.base.FRContext;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.net.URL;

/**
 * One page of a print job, read from the server when it is printed and painted on the paper at
 * 72 dpi, the printer's points.
 */
public class SinglePagePrintable implements BaseSinglePagePrintable {

    /**
     * Java printing measures the Graphics in 1/72 inch, so painting at 72 matches the printer's
     * coordinates.
     */
    private static final int RESOLUTION = 72;

    private URL servletURL;
    private PaperSettingProvider paperSetting;
    private int index;
    private BaseSingleReportCache cache;
    /**
     * When false, print takes the report settings from page 0 instead of from the page itself.
     */
    private boolean readreportsettings = true;

    /**
     * The paper of a page, as the job's page list gives it.
     */
    public SinglePagePrintable(PaperSettingProvider paperSetting) {
        // With a null cache, print returns NO_SUCH_PAGE, so an instance made here only carries the
        // paper.
        this(null, paperSetting, 0, null);
    }

    public SinglePagePrintable(URL servletURL, PaperSettingProvider paperSetting, int index,
                               BaseSingleReportCache cache) {
        this.servletURL = servletURL;
        this.paperSetting = paperSetting;
        this.index = index;
        this.cache = cache;
    }

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    public void setReadreportsettings(boolean readreportsettings) {
        this.readreportsettings = readreportsettings;
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        if (cache == null) {
            return Printable.NO_SUCH_PAGE;
        }
        try {
            // The printer's pageIndex is not used; the page fetched is the one at this instance's
            // own index.
            ReportPageProvider page = cache.getReportPage(servletURL, index);
            if (!readreportsettings) {
                ReportPageProvider first = cache.getReportPage(servletURL, 0);
                // Rebuilds the page with all of its own attributes except the report settings,
                // which come from the first page.
                page = new ReportPage(page.getPages(), page.getPaperSetting(), first.getReportSettings(),
                        page.getHeader(), page.getFooter(), page.getReportPageAttr(),
                        page.getCurrentPageNumber(), page.getTotalPages());
            }
            new PagePainter(page, (Graphics2D) graphics, RESOLUTION, true).convert();
            return Printable.PAGE_EXISTS;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return Printable.NO_SUCH_PAGE;
        }
    }
}
