/*
 * Adapts a POI PrintSetup to POIPrintSetupAction, so export code can set paper, orientation,
 * direction and header and footer margins through one interface for each POI model.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.PrintSetup;

/**
 * Passes print setup values straight to the wrapped PrintSetup.
 */
public class XssfPrintSetupWrapper1 implements POIPrintSetupAction {

    private PrintSetup printSetup;

    public XssfPrintSetupWrapper1(PrintSetup printSetup) {
        this.printSetup = printSetup;
    }

    @Override
    public void setPaperSize(short size) {
        // The size is one of POI's paper size codes and is passed unchanged, with no range check
        // here.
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
        // Both margins go to POI in whatever unit the caller used; nothing is converted here.
        printSetup.setHeaderMargin(headermargin);
    }

    @Override
    public void setFooterMargin(double footermargin) {
        printSetup.setFooterMargin(footermargin);
    }

}
