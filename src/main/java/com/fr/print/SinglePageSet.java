/*
 * Gives a print job its pages as a Pageable: the page count is the array's length, the printable
 * for an index is that page itself, and each page's format is built fresh from that page's own
 * paper setting. The job's page index goes straight into the array, so it must lie between zero
 * and the length minus one.
 */
package com.fr.print;

import com.fr.page.BaseSinglePagePrintable;
import com.fr.page.PaperSettingProvider;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;

/**
 * Pages to print, each on the paper of its own paper setting.
 */
public class SinglePageSet implements Pageable {

    /**
     * Paper is measured in points, 72 to the inch.
     */
    private static final int POINT_RESOLUTION = 72;
    /**
     * The paper setting's orientation value that means landscape; every other value prints
     * portrait.
     */
    private static final int LANDSCAPE = 1;

    private BaseSinglePagePrintable[] pages;

    public SinglePageSet(BaseSinglePagePrintable[] pages) {
        this.pages = pages;
    }

    public int getNumberOfPages() {
        return pages.length;
    }

    /**
     * The paper size, with the margins left out of the printable area, turned for landscape.
     */
    public PageFormat getPageFormat(int pageIndex) {
        PaperSettingProvider paperSetting = pages[pageIndex].getPaperSetting();
        // Each length is converted at 72 per inch, so, taking the unit's conversion as stated, an
        // 8.5 inch width gives 612.
        double width = paperSetting.getPaperSize().getWidth().toPixD(POINT_RESOLUTION);
        double height = paperSetting.getPaperSize().getHeight().toPixD(POINT_RESOLUTION);
        double top = paperSetting.getMargin().getTop().toPixD(POINT_RESOLUTION);
        double left = paperSetting.getMargin().getLeft().toPixD(POINT_RESOLUTION);
        double bottom = paperSetting.getMargin().getBottom().toPixD(POINT_RESOLUTION);
        double right = paperSetting.getMargin().getRight().toPixD(POINT_RESOLUTION);

        Paper paper = new Paper();
        paper.setSize(width, height);
        // The printable area starts at the left and top margins and spans what the margins leave;
        // for example, width 612 with 72 on each side leaves 468.
        paper.setImageableArea(left, top, width - left - right, height - top - bottom);
        PageFormat pageFormat = new PageFormat();
        pageFormat.setPaper(paper);
        // Set after the paper, which is given upright, so that PageFormat turns it for landscape.
        pageFormat.setOrientation(paperSetting.getOrientation() == LANDSCAPE ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        return pageFormat;
    }

    public BaseSinglePagePrintable getPrintable(int pageIndex) {
        return pages[pageIndex];
    }
}
