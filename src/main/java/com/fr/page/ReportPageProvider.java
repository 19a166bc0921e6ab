package com.fr.page;

import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import org.json.JSONObject;

import java.awt.Image;

/**
 * A printed page of a report: its paper, margins, header and footer, and the clipped pages it
 * shows.
 */
public interface ReportPageProvider {

    /**
     * This page laid out for painting at the resolution.
     */
    ReportPageProvider deriveResolution(int resolution);

    /**
     * The clipped pages painted on this page. The generators shown give one clipped page per page.
     */
    ClippedPageProvider[] getPages();

    ReportSettingsProvider getReportSettings();

    /**
     * The whole paper, margins included. SheetPage instead takes the size from its clipped pages.
     */
    UNIT getPaperWidth();

    UNIT getPaperHeight();

    UNIT getMarginTop();

    UNIT getMarginLeft();

    UNIT getMarginBottom();

    UNIT getMarginRight();

    /**
     * The header of this page, null when it has none.
     */
    ReportHFProvider getHeader();

    /**
     * The footer of this page, null when it has none.
     */
    ReportHFProvider getFooter();

    /**
     * One-based: PaginateReportPageGenerator numbers its pages from 1 in the order they are made.
     */
    int getCurrentPageNumber();

    void setCurrentPageNumber(int currentPageNumber);

    /**
     * The count of pages in the set this page was cut into. A sheet page is always 1 of 1.
     */
    int getTotalPages();

    void setTotalPages(int totalPages);

    /**
     * The number the first page of the report is shown with.
     */
    int getFirstPage();

    /**
     * The paper of this page.
     */
    PaperSettingProvider getPaperSetting();

    /**
     * The paging attributes of the report, null when it has none.
     */
    ReportPageAttrProvider getReportPageAttr();

    /**
     * The page painted on an image of the paper's size at the page's resolution.
     */
    Image toImage(boolean isPrint, boolean isShowAsImageInWeb);

    /**
     * The page for the web client: its number, the pages' count, its paper size in pixels and its
     * content as HTML.
     */
    JSONObject toJSONObject(Repository repo) throws Exception;
}
