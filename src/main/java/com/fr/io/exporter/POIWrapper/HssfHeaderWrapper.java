/*
 * Adapts an HSSF page header to POIHeaderFooterAction and forwards the text of its left, centre
 * and right sections unchanged. It mirrors HssfFooterWrapper, so callers can fill header and
 * footer through one interface.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.hssf.usermodel.HSSFHeader;

public class HssfHeaderWrapper implements POIHeaderFooterAction {
    
    private HSSFHeader header;

    public HssfHeaderWrapper(HSSFHeader header) {
        this.header = header;
    }
    
    @Override
    public void setLeft(String left) {
        header.setLeft(left);
    }

    @Override
    public void setCenter(String center) {
        header.setCenter(center);
    }

    @Override
    public void setRight(String right) {
        header.setRight(right);
    }

}
