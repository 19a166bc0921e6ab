package com.fr.io.exporter.POIWrapper;

/**
 * Page layout and breaks of an Excel sheet.
 */
public interface POISheetAction {

    void setHorizontallyCenter(boolean isHorizontalCenterOnPage);

    void setVerticallyCenter(boolean isVerticalCenterOnPage);

    /**
     * Sets the margin that the selector names (a sheet margin constant of POI) to size inches.
     */
    void setMargin(short margin, double size);

    /**
     * Column and row are zero-based indexes of the sheet.
     */
    void setColumnBreak(short column);

    void setRowBreak(int row);
}
