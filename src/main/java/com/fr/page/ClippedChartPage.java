/*
 * A page that holds one chart as its only floating element and no cells, so every cell query
 * answers empty, zero or null, and its size is the chart's size. Painting hands the chart to the
 * painter's floating-element pass with empty column and row lists. The page offsets are turned
 * into pixels at the resolution passed in. Output goes through the outlet's clipped-page path, and
 * XML writes the chart alone inside a FloatElementList tag.
 */
package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.report.cell.FloatElement;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.web.output.Outlet;

import java.awt.Graphics2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * The page of a chart: no cells, the chart a floating element at the page's top left corner.
 */
public class ClippedChartPage extends ClippedPage {

    private FloatElement chartElement;

    public ClippedChartPage() {
        this(new FloatElement());
    }

    public ClippedChartPage(FloatElement chartElement) {
        // Offsets of zero with x and y of 1 put the chart at the top left of the content area, as
        // the only page across and down.
        super(UNIT.ZERO, UNIT.ZERO, 1, 1);
        this.chartElement = chartElement;
    }

    public void paintPage(PagePainterProvider painter, Graphics2D g2d, int resolution) {
        // Only prepareFloat is called, never prepareCell, because the page has no cells; the empty
        // pixel lists give the painter no columns or rows to place things by.
        painter.prepareFloat(this, getColumnWidthDynamicPixList(), getRowHeightDynamicPixList(),
                getOffsetX().toPixI(resolution), getOffsetY().toPixI(resolution));
    }

    public Iterator cellIterator() {
        return Collections.EMPTY_LIST.iterator();
    }

    public Iterator floatIterator() {
        return Collections.singletonList(chartElement).iterator();
    }

    public Iterator getRow(int row) {
        return Collections.EMPTY_LIST.iterator();
    }

    public int getColumnCount() {
        return 0;
    }

    public int getRowCount() {
        return 0;
    }

    public FU getColumnWidth(int column) {
        return UNIT.ZERO;
    }

    public FU getRowHeight(int row) {
        return UNIT.ZERO;
    }

    public UNIT getActualWidth() {
        return chartElement.getWidth();
    }

    public UNIT getActualHeight() {
        return chartElement.getHeight();
    }

    /**
     * A page without cells has no column widths to compute, so this stays null.
     */
    public int[] getMinColWidths() {
        return null;
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return null;
    }

    public DynamicNumberList getColumnWidthDynamicPixList() {
        return new DynamicNumberList(0, 0);
    }

    public DynamicNumberList getRowHeightDynamicPixList() {
        return new DynamicNumberList(0, 0);
    }

    public <T> T output(Outlet<T> t, T parent, Repository repo, String ids) throws Exception {
        return t.clippedPageOutput(this, parent, ids);
    }

    public void writeXML(XMLPrintWriter writer) {
        // The chart is written as a FloatElementList that holds just one element.
        writer.startTAG("FloatElementList");
        chartElement.writeXML(writer);
        writer.end();
    }
}
