/*
 * Wraps a client anchor so drawing code can set its anchor type through POIClientAnchorAction.
 * getClientAnchor returns the raw anchor when a picture is placed.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.ClientAnchor;

public class XssfClientAnchorWrapper implements POIClientAnchorAction {

    private ClientAnchor xssfClientAnchor;

    public XssfClientAnchorWrapper(ClientAnchor hssfClientAnchor) {
        this.xssfClientAnchor = hssfClientAnchor;
    }

    @Override
    public void setAnchorType(int type) {
        xssfClientAnchor.setAnchorType(type);
    }

    @Override
    public ClientAnchor getClientAnchor() {
        return this.xssfClientAnchor;
    }

}
