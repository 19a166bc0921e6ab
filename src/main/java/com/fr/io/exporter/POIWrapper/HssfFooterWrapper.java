/*
 * Adapts an HSSF page footer to POIHeaderFooterAction and forwards the text of its left, centre
 * and right sections unchanged. HssfHeaderWrapper does the same for the header, so callers can
 * fill both through one interface.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.hssf.usermodel.HSSFFooter;

public class HssfFooterWrapper implements POIHeaderFooterAction {
    
    private HSSFFooter footer;

    public HssfFooterWrapper(HSSFFooter footer) {
        this.footer = footer;
    }
    
    @Override
    public void setLeft(String left) {
        footer.setLeft(left);
    }

    @Override
    public void setCenter(String center) {
        footer.setCenter(center);
    }

    @Override
    public void setRight(String right) {
        footer.setRight(right);
    }

}
