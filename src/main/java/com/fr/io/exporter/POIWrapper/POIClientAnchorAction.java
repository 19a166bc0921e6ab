package com.fr.io.exporter.POIWrapper;

/**
 * The anchor that places a picture on an Excel sheet.
 */
public interface POIClientAnchorAction {

    /**
     * The type decides whether the picture moves or resizes with its cells.
     */
    void setAnchorType(int type);

    /**
     * The wrapped POI anchor.
     */
    Object getClientAnchor();
}
