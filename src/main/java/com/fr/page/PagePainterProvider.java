package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.stable.core.Converter;

/**
 * Paints report pages; a clipped page hands it its cells and floating elements to paint.
 */
public interface PagePainterProvider extends Converter {

    /**
     * Paints the cells of the clipped page, laid out by the column widths and row heights, in
     * pixels, moved by the offsets.
     */
    void prepareCell(ClippedPageProvider page, DynamicNumberList columnWidthList, DynamicNumberList rowHeightList,
                     int offsetX, int offsetY);

    /**
     * Paints the floating elements of the clipped page, moved by the offsets.
     */
    void prepareFloat(ClippedPageProvider page, DynamicNumberList columnWidthList, DynamicNumberList rowHeightList,
                      int offsetX, int offsetY);
}
