/*
 * Adapts an HSSF sheet to POISheetAction for page layout: centring on the printed page, margins
 * per side, and manual row and column page breaks. Each call is forwarded unchanged.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.hssf.usermodel.HSSFSheet;

public class HssfSheetWrapper implements POISheetAction {

    private HSSFSheet hssfSheet;

    public HssfSheetWrapper(HSSFSheet hssfSheet) {
        this.hssfSheet = hssfSheet;
    }

    @Override
    public void setHorizontallyCenter(boolean isHorizontalCenterOnPage) {
        hssfSheet.setHorizontallyCenter(isHorizontalCenterOnPage);
    }

    @Override
    public void setVerticallyCenter(boolean isVerticalCenterOnPage) {
        hssfSheet.setVerticallyCenter(isVerticalCenterOnPage);
    }

    @Override
    public void setMargin(short margin, double size) {
        // margin picks the side by POI's margin code, and size is that margin in inches.
        hssfSheet.setMargin(margin, size);
    }

    @Override
    public void setColumnBreak(short column) {
        hssfSheet.setColumnBreak(column);
    }

    @Override
    public void setRowBreak(int row) {
        hssfSheet.setRowBreak(row);
    }

}
