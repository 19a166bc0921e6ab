package com.fr.io.exporter.POIWrapper;

/**
 * The drawing layer of an Excel sheet, where pictures go.
 */
public interface POIPatriarchAction {

    /**
     * Places the workbook's picture of the index at the anchor.
     */
    void createPicture(POIClientAnchorAction client, int picIndex);
}
