/*
 * Adapts a POI Sheet to POISheetAction, so export code sets page centering, margins and page
 * breaks through one interface whatever the POI model.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * Passes page layout and break settings to the wrapped XSSF or streamed sheet.
 */
public class XssfSheetWrapper implements POISheetAction {

    private Sheet sheet;

    public XssfSheetWrapper(Sheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void setHorizontallyCenter(boolean isHorizontalCenterOnPage) {
        sheet.setHorizontallyCenter(isHorizontalCenterOnPage);
    }

    @Override
    public void setVerticallyCenter(boolean isVerticalCenterOnPage) {
        sheet.setVerticallyCenter(isVerticalCenterOnPage);
    }

    @Override
    public void setMargin(short margin, double size) {
        // The margin selector and size are passed through unchecked, so a selector POI does not
        // know is left for POI to handle.
        sheet.setMargin(margin, size);
    }

    @Override
    public void setColumnBreak(short column) {
        // The short column index widens to int for POI; the break is set at exactly that index.
        sheet.setColumnBreak(column);
    }

    @Override
    public void setRowBreak(int row) {
        sheet.setRowBreak(row);
    }

}
