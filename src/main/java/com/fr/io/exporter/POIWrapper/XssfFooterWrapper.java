/*
 * Adapts a POI Footer to POIHeaderFooterAction, so export code can set the left, center and right
 * footer text without knowing the POI type.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.Footer;

/**
 * Passes left, center and right footer text to the wrapped Footer.
 */
public class XssfFooterWrapper implements POIHeaderFooterAction {

    /**
     * Kept as given by the constructor; a null footer makes every setter throw
     * NullPointerException.
     */
    private Footer footer;

    public XssfFooterWrapper(Footer footer) {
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
