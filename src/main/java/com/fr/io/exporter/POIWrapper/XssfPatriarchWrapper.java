package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;

/**
 * Draws pictures on an XSSF or streamed sheet through its drawing.
 */
public class XssfPatriarchWrapper implements POIPatriarchAction {

    private Drawing drawing;

    public XssfPatriarchWrapper(Drawing drawing) {
        this.drawing = drawing;
    }

    @Override
    public void createPicture(POIClientAnchorAction client, int picIndex) {
        // The anchor must wrap a POI ClientAnchor, or the cast throws; picIndex is an index that
        // addPicture returned.
        drawing.createPicture((ClientAnchor) client.getClientAnchor(), picIndex);
    }

}
