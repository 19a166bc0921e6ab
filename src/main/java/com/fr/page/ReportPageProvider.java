package com.fr.page;

import com.fr.stable.unit.UNIT;

/**
 * A printed page of a report: its paper, margins, header and footer, and the clipped pages it
 * shows.
 */
public interface ReportPageProvider {

    /**
     * This page laid out for painting at the resolution.
     */
    ReportPageProvider deriveResolution(int resolution);

    ClippedPageProvider[] getPages();

    ReportSettingsProvider getReportSettings();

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

    int getCurrentPageNumber();

    int getTotalPages();

    /**
     * The number the first page of the report is shown with.
     */
    int getFirstPage();
}
