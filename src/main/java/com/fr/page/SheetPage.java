/*
 * Lays a report out as a single page sized to its content, numbered 1 of 1, with no paper setting,
 * header or footer. Paper width and height are the furthest right and bottom edges any clipped
 * page reaches, each measured from that page's offset. deriveResolution rebuilds the same page,
 * with its clipped pages rederived for the new resolution.
 */
package com.fr.page;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

/**
 * A report shown whole on one page: no paper, no margins, the page as large as its content.
 */
public class SheetPage extends ReportPage {

    public SheetPage() {
        this(new ClippedPageProvider[0], null, null);
    }

    public SheetPage(ClippedPageProvider[] pages, ReportSettingsProvider reportSettings,
                     ReportPageAttrProvider reportPageAttr) {
        // The paper setting, header and footer are passed as null, and the page is numbered 1 of 1
        // total pages.
        super(pages, null, reportSettings, null, null, reportPageAttr, 1, 1);
    }

    public ReportPageProvider deriveResolution(int resolution) {
        ClippedPageProvider[] pages = getPages();
        ClippedPageProvider[] derived = new ClippedPageProvider[pages.length];
        for (int i = 0; i < pages.length; i++) {
            // Only ClippedPage instances can be rederived; any other provider is shared unchanged
            // with the new page.
            derived[i] = pages[i] instanceof ClippedPage ? ((ClippedPage) pages[i]).deriveResolution(resolution) : pages[i];
        }
        SheetPage page = new SheetPage(derived, getReportSettings(), getReportPageAttr());
        // The constructor takes no resolution, so it is set on the new page afterwards.
        page.resolution = resolution;
        return page;
    }

    public UNIT getPaperWidth() {
        // With no clipped pages the width is 0. Example: pages at offset 0 with width 100 and at
        // offset 50 with width 80 give max(100, 130) = 130 FU.
        long width = 0;
        ClippedPageProvider[] pages = getPages();
        for (int i = 0; i < pages.length; i++) {
            width = Math.max(width, pages[i].getOffsetX().toFU() + pages[i].getActualWidth().toFU());
        }
        return FU.getInstance(width);
    }

    public UNIT getPaperHeight() {
        long height = 0;
        ClippedPageProvider[] pages = getPages();
        for (int i = 0; i < pages.length; i++) {
            height = Math.max(height, pages[i].getOffsetY().toFU() + pages[i].getActualHeight().toFU());
        }
        return FU.getInstance(height);
    }
}
