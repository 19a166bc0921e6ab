/*
 * Adapts an HSSF print setup to POIPrintSetupAction and forwards paper size, orientation, page
 * order, and header and footer margins to the wrapped object. Values pass through unchanged, so
 * the paper size must already be one of POI's short paper codes.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.hssf.usermodel.HSSFPrintSetup;

public class HssfPrintSetupWrapper1 implements POIPrintSetupAction {
    
    private HSSFPrintSetup  printSetup;

    public HssfPrintSetupWrapper1(HSSFPrintSetup printSetup) {
        this.printSetup = printSetup;
    }
    
    @Override
    public void setPaperSize(short size) {
        printSetup.setPaperSize(size);
    }

    @Override
    public void setLandscape(boolean ls) {
        printSetup.setLandscape(ls);
    }

    @Override
    public void setLeftToRight(boolean ltor) {
        printSetup.setLeftToRight(ltor);
    }

    @Override
    public void setHeaderMargin(double headermargin) {
        printSetup.setHeaderMargin(headermargin);
    }

    @Override
    public void setFooterMargin(double footermargin) {
        printSetup.setFooterMargin(footermargin);
    }

}
