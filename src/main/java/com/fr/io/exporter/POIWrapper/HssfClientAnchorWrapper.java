/*
 * Wraps an HSSF client anchor so drawing code can set its anchor type through
 * POIClientAnchorAction. getClientAnchor later returns the raw anchor to
 * HssfPatriarchWrapper.createPicture, which casts it back to HSSFClientAnchor.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;

public class HssfClientAnchorWrapper implements POIClientAnchorAction {
    
    private HSSFClientAnchor hssfClientAnchor;

    public HssfClientAnchorWrapper(HSSFClientAnchor hssfClientAnchor) {
        this.hssfClientAnchor = hssfClientAnchor;
    }
    
    
    @Override
    public void setAnchorType(int type) {
        hssfClientAnchor.setAnchorType(type);
    }

    @Override
    public HSSFClientAnchor getClientAnchor() {
        return this.hssfClientAnchor;
    }

}
