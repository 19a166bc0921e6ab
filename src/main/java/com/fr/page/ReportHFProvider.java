package com.fr.page;

import com.fr.general.Background;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A report header or footer: its elements in a left, a center and a right list, its background,
 * and its painting for one page.
 */
public interface ReportHFProvider {

    /**
     * Elements are split across the three lists by alignment. paint aligns them within hfWidth,
     * which is passed separately from the rectangle.
     */
    List getLeftList();

    List getCenterList();

    List getRightList();

    Background getBackground();

    /**
     * Paints the header or footer into the rectangle for the page numbered pageNumber of
     * totalPageNumber, numbers starting at firstPageNumber.
     *
     * @param hfWidth    the width the rows are aligned in
     * @param isPrint    whether the painting is for a printer
     * @param resolution the resolution painted at, in dots per inch
     */
    void paint(Graphics2D g2d, Rectangle2D paintRectangle, int hfWidth,
               int pageNumber, int totalPageNumber, int firstPageNumber, boolean isPrint, int resolution);
}
