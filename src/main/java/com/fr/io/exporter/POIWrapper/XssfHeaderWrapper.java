/*
 * Adapts a POI Header to POIHeaderFooterAction, so export code can set the left, center and right
 * header text without knowing the POI type.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.Header;

/**
 * Passes left, center and right header text to the wrapped Header.
 */
public class XssfHeaderWrapper implements POIHeaderFooterAction {

    /**
     * Kept as given by the constructor; a null header makes every setter throw
     * NullPointerException.
     */
    private Header header;

    public XssfHeaderWrapper(Header header) {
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
