package com.fr.page;

import com.fr.stable.unit.UNIT;

import java.awt.Graphics2D;
import java.util.Iterator;

/**
 * The part of a report that one printed page shows: its cells and floating elements, placed at an
 * offset in the page's content area.
 */
public interface ClippedPageProvider {

    /**
     * Hands the page's cells and floating elements to the painter.
     */
    void paintPage(PagePainterProvider painter, Graphics2D g2d, int resolution);

    /**
     * The cell elements of the page.
     */
    Iterator cellIterator();

    /**
     * The floating elements of the page.
     */
    Iterator floatIterator();

    /**
     * The offsets place the page in the page's content area. PageXmlOperator writes them in FU as
     * the x and y of ClippedAttr.
     */
    UNIT getOffsetX();

    UNIT getOffsetY();

    UNIT getActualWidth();

    UNIT getActualHeight();

    /**
     * A chart page reports 0 rows and 0 columns; its content is found only through floatIterator.
     */
    int getRowCount();

    int getColumnCount();
}
