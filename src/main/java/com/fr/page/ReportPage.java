/*
 * Page measures follow the paper's orientation and are zero when there is no paper. A page can be
 * copied at another resolution with deriveResolution, drawn into an image through PagePainter, or
 * written as JSON that wraps HTML made by HTMLOutlet. The resolution field, 96 unless
 * deriveResolution sets another, is what toImage and toJSONObject use to turn units into pixels.
 */
package com.fr.page;

import com.fr.report.stable.ReportSettings;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.PageCellWriter;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * A printed page of a report: the clipped pages it shows on its paper, its header and footer, and
 * its number among the report's pages.
 */
public class ReportPage implements ReportPageProvider {

    /**
     * The header and footer types of a report: for every page, the first, the last, the odd and
     * the even pages. A page takes the most particular one the report has.
     */
    public static final int DEFAULT_PAGE = 0;
    /**
     * The type values also serve as indexes into the hasType array that pageType reads.
     */
    public static final int FIRST_PAGE = 1;
    public static final int LAST_PAGE = 2;
    public static final int ODD_PAGE = 3;
    public static final int EVEN_PAGE = 4;

    private ClippedPageProvider[] pages;
    private PaperSettingProvider paperSetting;
    private ReportSettingsProvider reportSettings;
    private ReportHFProvider header;
    private ReportHFProvider footer;
    private ReportPageAttrProvider reportPageAttr;
    private int currentPageNumber;
    private int totalPages;
    private int firstPage = 1;
    /**
     * This is the dots per inch used for pixel conversion in toImage and toJSONObject; only
     * deriveResolution changes it.
     */
    protected int resolution = 96;

    public ReportPage() {
        // The no-argument page has no parts and no paper, so every measure is zero. It has default
        // settings and is page 1 of 1.
        this(new ClippedPageProvider[0], null, new ReportSettings(), null, null, null, 1, 1);
    }

    public ReportPage(ClippedPageProvider[] pages, PaperSettingProvider paperSetting,
                      ReportSettingsProvider reportSettings, ReportHFProvider header, ReportHFProvider footer,
                      ReportPageAttrProvider reportPageAttr, int currentPageNumber, int totalPages) {
        this.pages = pages;
        this.paperSetting = paperSetting;
        this.reportSettings = reportSettings;
        this.header = header;
        this.footer = footer;
        this.reportPageAttr = reportPageAttr;
        this.currentPageNumber = currentPageNumber;
        this.totalPages = totalPages;
    }

    /**
     * The type of header or footer a page of the number takes, hasType telling by type which ones
     * the report has.
     */
    public static int pageType(int pageNumber, int totalPages, boolean[] hasType) {
        // The checks run in order, so first beats last, and last beats odd or even. For example,
        // page 3 of 3 with FIRST and ODD but no LAST gives ODD, and page 1 of 1 with FIRST gives
        // FIRST. hasType is indexed by the type constants.
        if (pageNumber == 1 && hasType[FIRST_PAGE]) {
            return FIRST_PAGE;
        }
        if (pageNumber == totalPages && hasType[LAST_PAGE]) {
            return LAST_PAGE;
        }
        if (pageNumber % 2 == 1 && hasType[ODD_PAGE]) {
            return ODD_PAGE;
        }
        if (pageNumber % 2 == 0 && hasType[EVEN_PAGE]) {
            return EVEN_PAGE;
        }
        return DEFAULT_PAGE;
    }

    public ReportPageProvider deriveResolution(int resolution) {
        ClippedPageProvider[] derived = new ClippedPageProvider[pages.length];
        for (int i = 0; i < pages.length; i++) {
            // Parts that are a ClippedPage are cloned at the new resolution, and any other part is
            // shared as it is. Paper, settings, header, footer and page attributes are shared by
            // both pages.
            derived[i] = pages[i] instanceof ClippedPage ? ((ClippedPage) pages[i]).deriveResolution(resolution) : pages[i];
        }
        ReportPage page = new ReportPage(derived, paperSetting, reportSettings, header, footer, reportPageAttr,
                currentPageNumber, totalPages);
        // firstPage and resolution are not constructor arguments, so they are copied after the
        // copy is built.
        page.firstPage = firstPage;
        page.resolution = resolution;
        return page;
    }

    public ClippedPageProvider[] getPages() {
        return pages;
    }

    public ReportSettingsProvider getReportSettings() {
        return reportSettings;
    }

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return reportPageAttr;
    }

    /**
     * The width of the paper as it lies: a landscape paper's width is its height.
     */
    public UNIT getPaperWidth() {
        if (paperSetting == null) {
            return UNIT.ZERO;
        }
        // For example, orientation 1 on paper 210 wide and 297 high gives a width of 297 and, in
        // getPaperHeight, a height of 210.
        return paperSetting.getOrientation() == 1 ? paperSetting.getPaperSize().getHeight()
                : paperSetting.getPaperSize().getWidth();
    }

    public UNIT getPaperHeight() {
        if (paperSetting == null) {
            return UNIT.ZERO;
        }
        return paperSetting.getOrientation() == 1 ? paperSetting.getPaperSize().getWidth()
                : paperSetting.getPaperSize().getHeight();
    }

    public UNIT getMarginTop() {
        return paperSetting == null ? UNIT.ZERO : paperSetting.getMargin().getTop();
    }

    public UNIT getMarginLeft() {
        return paperSetting == null ? UNIT.ZERO : paperSetting.getMargin().getLeft();
    }

    public UNIT getMarginBottom() {
        return paperSetting == null ? UNIT.ZERO : paperSetting.getMargin().getBottom();
    }

    public UNIT getMarginRight() {
        return paperSetting == null ? UNIT.ZERO : paperSetting.getMargin().getRight();
    }

    public ReportHFProvider getHeader() {
        return header;
    }

    public ReportHFProvider getFooter() {
        return footer;
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getFirstPage() {
        return firstPage;
    }

    public void setFirstPage(int firstPage) {
        this.firstPage = firstPage;
    }

    public Image toImage(boolean isPrint, boolean isShowAsImageInWeb) {
        // Each side is at least one pixel, because BufferedImage rejects a zero size, which a page
        // without paper would otherwise give.
        BufferedImage image = new BufferedImage(Math.max(getPaperWidth().toPixI(resolution), 1),
                Math.max(getPaperHeight().toPixI(resolution), 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        // PagePainter draws this page onto the image's graphics at this page's resolution.
        new PagePainter(this, g2d, resolution, isPrint, isShowAsImageInWeb).convert();
        image.flush();
        return image;
    }

    public JSONObject toJSONObject(Repository repo) throws Exception {
        Tag content = new Tag("div").cls("pageContentDIV");
        // The cells are written by a PageCellWriter that uses this page's report settings, into a
        // div of class pageContentDIV.
        HTMLOutlet outlet = new HTMLOutlet(this, new PageCellWriter(repo, 0, reportSettings, false), repo);
        // Without page attributes there is no frozen column or row.
        outlet.setFrozenColumnRow(reportPageAttr == null ? null : reportPageAttr.getFreezeColumnRow());
        outlet.out(content);
        JSONObject jo = new JSONObject();
        jo.put("pageIndex", currentPageNumber);
        jo.put("totalPage", totalPages);
        // Width and height are the paper's size in pixels at this page's resolution, not the size
        // of its content.
        jo.put("width", getPaperWidth().toPixI(resolution));
        jo.put("height", getPaperHeight().toPixI(resolution));
        jo.put("html", content.toHtml());
        return jo;
    }
}
