/*
 * Divides a chart's bounds among its parts, working in coordinates relative to the chart's own
 * corner. Starting from the bounds inset by GAP, it takes space for the title from the top, then
 * for the legend on its side, then for the data sheet's height at the bottom. The plot gets what
 * is left and lays out its axes and series. The sheet is then placed below the plot and its x
 * axis, and as far left of the plot as its preferred width needs.
 */
package com.fr.chart.chartglyph;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * Lays the parts of a chart out in its bounds: the title at the top, the legend on its side,
 * the data sheet under the plot and the plot in the rest.
 */
public class ChartGlyphLayout {

    private static final double GAP = 5;

    private ChartGlyphLayout() {
    }

    /**
     * Places the parts in the coordinates of the chart's corner, then lays out the plot's axes
     * and series.
     */
    public static void doLayout(ChartGlyph chartGlyph, int resolution) {
        Rectangle2D chartBounds = chartGlyph.getBounds();
        // A 400 by 300 chart gives r = (5, 5, 390, 290), whatever the chart's own x and y.
        Rectangle2D r = new Rectangle2D.Double(GAP, GAP, chartBounds.getWidth() - 2 * GAP, chartBounds.getHeight() - 2 * GAP);

        TitleGlyph titleGlyph = chartGlyph.getTitleGlyph();
        if (titleGlyph != null && titleGlyph.isVisible()) {
            Dimension2D dim = titleGlyph.preferredDimension(resolution);
            titleGlyph.setBounds(new Rectangle2D.Double(r.getX() + (r.getWidth() - dim.getWidth()) / 2, r.getY(),
                    dim.getWidth(), dim.getHeight()));
            // The title is centred across r, and r gives up the title's height plus GAP from its
            // top.
            r.setRect(r.getX(), r.getY() + dim.getHeight() + GAP, r.getWidth(), r.getHeight() - dim.getHeight() - GAP);
        }

        LegendGlyph legendGlyph = chartGlyph.getLegendGlyph();
        if (legendGlyph != null) {
            layoutLegend(legendGlyph, r, resolution);
        }

        PlotGlyph plotGlyph = chartGlyph.getPlotGlyph();
        DataSheetGlyph sheetGlyph = chartGlyph.getDataSheetGlyph();
        Dimension2D sheetDim = null;
        if (sheetGlyph != null) {
            sheetGlyph.setBounds(new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), 0));
            sheetDim = sheetGlyph.getPrefferedSize(chartGlyph, resolution);
            // The sheet's preferred height comes off the bottom of r so that the plot ends above
            // it.
            r.setRect(r.getX(), r.getY(), r.getWidth(), r.getHeight() - sheetDim.getHeight());
            if (plotGlyph instanceof RectanglePlotGlyph && ((RectanglePlotGlyph) plotGlyph).getyAxisGlyph() != null) {
                // the names of the series need room left of the plot
                double yAxisRoom = ((RectanglePlotGlyph) plotGlyph).getyAxisGlyph().getPreLeftWidth4DataSheet(resolution);
                // With a sheet 80 wide and 50 of y-axis room, the plot moves 30 right; if the axis
                // room is wider than the sheet, the plot does not move.
                double more = Math.max(0, sheetDim.getWidth() - yAxisRoom);
                r.setRect(r.getX() + more, r.getY(), r.getWidth() - more, r.getHeight());
            }
        }

        if (plotGlyph != null) {
            // The bounds must be set before the axes and series are laid out, since both layouts
            // work within them.
            plotGlyph.setBounds(r);
            plotGlyph.layoutAxisGlyph(resolution);
            plotGlyph.layoutDataSeriesGlyph(resolution);
        }

        if (sheetGlyph != null) {
            // The plot's bounds are read again here because the axis layout may have changed them.
            Rectangle2D plotBounds = plotGlyph == null ? r : plotGlyph.getBounds();
            double sheetTop = plotGlyph instanceof RectanglePlotGlyph && ((RectanglePlotGlyph) plotGlyph).getxAxisGlyph() != null
                    ? plotBounds.getMaxY() + ((RectanglePlotGlyph) plotGlyph).getxAxisGlyph().getBounds().getHeight()
                    : plotBounds.getMaxY();
            // sheetDim is set whenever sheetGlyph is non-null, so the sheet starts its preferred
            // width left of the plot and runs to the plot's right edge.
            double sheetX = plotBounds.getX() - sheetDim.getWidth();
            sheetGlyph.setBounds(new Rectangle2D.Double(sheetX, sheetTop, plotBounds.getMaxX() - sheetX, sheetDim.getHeight()));
            sheetGlyph.doLayout(plotGlyph);
        }
    }

    /**
     * Changes r in place to the space left after the legend, whose size is cut down to fit r.
     */
    private static void layoutLegend(LegendGlyph legendGlyph, Rectangle2D r, int resolution) {
        Dimension2D dim = legendGlyph.prefferedSize(resolution);
        double width = Math.min(dim.getWidth(), r.getWidth());
        double height = Math.min(dim.getHeight(), r.getHeight());
        switch (legendGlyph.getPosition()) {
            case LegendGlyph.TOP:
                legendGlyph.setBounds(new Rectangle2D.Double(r.getX() + (r.getWidth() - width) / 2, r.getY(), width, height));
                r.setRect(r.getX(), r.getY() + height + GAP, r.getWidth(), r.getHeight() - height - GAP);
                break;
            case LegendGlyph.BOTTOM:
                legendGlyph.setBounds(new Rectangle2D.Double(r.getX() + (r.getWidth() - width) / 2, r.getMaxY() - height, width, height));
                r.setRect(r.getX(), r.getY(), r.getWidth(), r.getHeight() - height - GAP);
                break;
            case LegendGlyph.LEFT:
                legendGlyph.setBounds(new Rectangle2D.Double(r.getX(), r.getY() + (r.getHeight() - height) / 2, width, height));
                r.setRect(r.getX() + width + GAP, r.getY(), r.getWidth() - width - GAP, r.getHeight());
                break;
            // Any position other than top, bottom or left puts the legend on the right.
            default:
                legendGlyph.setBounds(new Rectangle2D.Double(r.getMaxX() - width, r.getY() + (r.getHeight() - height) / 2, width, height));
                r.setRect(r.getX(), r.getY(), r.getWidth() - width - GAP, r.getHeight());
                break;
        }
    }
}
