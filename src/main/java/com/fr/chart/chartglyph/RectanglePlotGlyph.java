package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.LineStyleInfo;
import com.fr.chart.base.TrendLine;
import com.fr.general.ComparatorUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A plot in a rectangular frame of axes: the x axis, the y axis and a second value axis on the
 * other side. After the layout the bounds are the area inside the axes, and the axes' bounds lie
 * round it, in the coordinates of the bounds' corner.
 */
public abstract class RectanglePlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = 1L;

    private AxisGlyph xAxisGlyph;
    private AxisGlyph yAxisGlyph;
    private AxisGlyph secondAxisGlyph;

    public AxisGlyph getxAxisGlyph() {
        return xAxisGlyph;
    }

    public void setxAxisGlyph(AxisGlyph xAxisGlyph) {
        this.xAxisGlyph = xAxisGlyph;
    }

    public AxisGlyph getyAxisGlyph() {
        return yAxisGlyph;
    }

    public void setyAxisGlyph(AxisGlyph yAxisGlyph) {
        this.yAxisGlyph = yAxisGlyph;
    }

    public AxisGlyph getSecondAxisGlyph() {
        return secondAxisGlyph;
    }

    public void setSecondAxisGlyph(AxisGlyph secondAxisGlyph) {
        this.secondAxisGlyph = secondAxisGlyph;
    }

    /**
     * The value axis the series is measured on: the second one when the series asks for the right
     * axis and there is one, otherwise the y axis.
     */
    public AxisGlyph getSeriesAxisGlyph(int seriesIndex) {
        // Only a chart with a second axis can send a series to the right. Otherwise a series that
        // asks for "RIGHT" is measured on the y axis.
        if (secondAxisGlyph != null) {
            AttrAxisPosition position = (AttrAxisPosition) getConditionCollection()
                    .getDataSeriesCondition(AttrAxisPosition.class, seriesIndex);
            // A series with no position condition, or with any value but "RIGHT", stays on the y
            // axis.
            if (position != null && ComparatorUtils.equals("RIGHT", position.getAxisPosition())) {
                return secondAxisGlyph;
            }
        }
        return yAxisGlyph;
    }

    public Iterator selectableChildren() {
        // The axes come in the order x, y, second, and missing ones are left out. With no axes the
        // iterator is empty.
        List list = new ArrayList();
        if (xAxisGlyph != null) {
            list.add(xAxisGlyph);
        }
        if (yAxisGlyph != null) {
            list.add(yAxisGlyph);
        }
        if (secondAxisGlyph != null) {
            list.add(secondAxisGlyph);
        }
        return list.iterator();
    }

    /**
     * Lays the axes out round the plot: each takes its room from the bounds, which end as the
     * area inside the axes.
     */
    public void layoutAxisGlyph(int resolution) {
        layoutDoubleAxisGlyph(xAxisGlyph, yAxisGlyph, secondAxisGlyph, resolution);
    }

    /**
     * Lays out the category axis, the value axis and the second value axis, any of which may be
     * missing, round the plot.
     */
    public void layoutDoubleAxisGlyph(AxisGlyph xAxis, AxisGlyph yAxis, AxisGlyph secondAxis, int resolution) {
        // r is narrowed by each axis in turn and set back as the plot's bounds at the end.
        Rectangle2D r = getBounds();
        // The zero bounds of all three axes must be taken before any axis takes its room, so each
        // keeps the whole area the plot had.
        initAxisGlyphBoundsAndZeroBounds(xAxis, r);
        initAxisGlyphBoundsAndZeroBounds(yAxis, r);
        initAxisGlyphBoundsAndZeroBounds(secondAxis, r);
        // The axes take their room in the order x, y, second, each from what the earlier ones
        // left.
        dealPlotBoundsWithAxisGlyph(xAxis, r, resolution);
        dealPlotBoundsWithAxisGlyph(yAxis, r, resolution);
        dealPlotBoundsWithAxisGlyph(secondAxis, r, resolution);
        // The axes are placed only after all three took their room, so each runs along the final
        // plot bounds.
        calculateAxisGlyphAttr(xAxis, r);
        calculateAxisGlyphAttr(yAxis, r);
        calculateAxisGlyphAttr(secondAxis, r);
        setBounds(r);
    }

    /**
     * Keeps the whole plot area, before any axis took its room, in the axis.
     */
    protected void initAxisGlyphBoundsAndZeroBounds(AxisGlyph axisGlyph, Rectangle2D plotBounds) {
        if (axisGlyph != null) {
            // This is a copy, so narrowing plotBounds later leaves the kept area as it was.
            axisGlyph.setPlotZeroBounds((Rectangle2D) plotBounds.clone());
        }
    }

    /**
     * Takes the room of the axis' title and labels from the plot bounds.
     */
    protected void dealPlotBoundsWithAxisGlyph(AxisGlyph axisGlyph, Rectangle2D plotBounds, int resolution) {
        if (axisGlyph != null) {
            axisGlyph.dealPlotBoundsWithAxisLabel(plotBounds, resolution);
        }
    }

    /**
     * Places the axis along its side of the final plot bounds, reaching out to the whole area it
     * was laid out in, and works out its unit length.
     */
    protected void calculateAxisGlyphAttr(AxisGlyph axisGlyph, Rectangle2D plotBounds) {
        if (axisGlyph == null) {
            return;
        }
        // An axis without zero bounds measures from the plot bounds, so its reach out of the plot
        // is zero.
        Rectangle2D zero = axisGlyph.plotZeroBounds == null ? plotBounds : axisGlyph.plotZeroBounds;
        double width = plotBounds.getWidth();
        double height = plotBounds.getHeight();
        Rectangle2D axisBounds;
        // The axis bounds are relative to the plot's corner. For example, a plot at y 40 in a zero
        // area at y 10 gives case 1 the bounds (0, -30, width, 30) above the plot. Case 2 lies
        // left, case 4 right, and any other position below.
        switch (axisGlyph.getPosition()) {
            case 1:
                double top = plotBounds.getY() - zero.getY();
                axisBounds = new Rectangle2D.Double(0, -top, width, top);
                break;
            case 2:
                double left = plotBounds.getX() - zero.getX();
                axisBounds = new Rectangle2D.Double(-left, 0, left, height);
                break;
            case 4:
                axisBounds = new Rectangle2D.Double(width, 0, zero.getMaxX() - plotBounds.getMaxX(), height);
                break;
            default:
                axisBounds = new Rectangle2D.Double(0, height, width, zero.getMaxY() - plotBounds.getMaxY());
                break;
        }
        axisGlyph.setBounds(axisBounds);
        // The plot area in the axis' own coordinates. A left axis 30 wide at (-30, 0) gets (30, 0,
        // width, height).
        axisGlyph.setPlotLastBounds(new Rectangle2D.Double(-axisBounds.getX(), -axisBounds.getY(), width, height));
        axisGlyph.calculateAxisLengthUnit();
    }

    /**
     * A data sheet of the series under the plot; the x axis then shows no labels, the sheet
     * naming the categories.
     */
    protected DataSheetGlyph createSheetGlyphAndNotShowAxisGlyph(DataSheet dataSheet, LegendItem[] legendItems) {
        DataSheetGlyph sheetGlyph = dataSheet.createDataSheetGlyph(this, legendItems);
        if (xAxisGlyph != null) {
            xAxisGlyph.setShowAxisLabel(false);
        }
        return sheetGlyph;
    }

    /**
     * The area the plot's background fills: its bounds.
     */
    public Shape getOutline4Fill() {
        return getBounds();
    }

    /**
     * Paints the background and the grid lines of the axes.
     */
    public void drawInfo(Graphics g) {
        // The background goes first so the grid lines lie over it.
        paint(g);
        Graphics2D g2d = (Graphics2D) g;
        // Grid lines are drawn from the plot's corner. Every translate is undone, so the caller's
        // origin is left as it was.
        g2d.translate(getBounds().getX(), getBounds().getY());
        drawAxisGrid(xAxisGlyph, g2d);
        drawAxisGrid(yAxisGlyph, g2d);
        drawAxisGrid(secondAxisGlyph, g2d);
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    private void drawAxisGrid(AxisGlyph axisGlyph, Graphics2D g2d) {
        if (axisGlyph != null) {
            // Axis bounds are relative to the plot's corner, so this moves the origin onto the
            // axis.
            g2d.translate(axisGlyph.getBounds().getX(), axisGlyph.getBounds().getY());
            axisGlyph.drawAxisGrid(g2d);
            g2d.translate(-axisGlyph.getBounds().getX(), -axisGlyph.getBounds().getY());
        }
    }

    /**
     * Draws the background and grid, the series, then the axes and their alert lines over them.
     */
    public void draw(Graphics g, int resolution) {
        drawInfo(g);
        // The series lie over the grid and under the axes.
        drawDataSeries(g, resolution);
        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(getBounds().getX(), getBounds().getY());
        drawAxis(xAxisGlyph, g2d, resolution);
        drawAxis(yAxisGlyph, g2d, resolution);
        drawAxis(secondAxisGlyph, g2d, resolution);
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    /**
     * Draws the series and their labels.
     */
    protected void drawDataSeries(Graphics g, int resolution) {
        super.draw(g, resolution);
    }

    private void drawAxis(AxisGlyph axisGlyph, Graphics2D g2d, int resolution) {
        if (axisGlyph != null) {
            // The axis itself is drawn from the plot's corner, but its alert lines from its own
            // corner.
            axisGlyph.draw(g2d, resolution);
            g2d.translate(axisGlyph.getBounds().getX(), axisGlyph.getBounds().getY());
            axisGlyph.drawAfterPlot4AlertValues(g2d, resolution);
            g2d.translate(-axisGlyph.getBounds().getX(), -axisGlyph.getBounds().getY());
        }
    }

    /**
     * Fits the trend lines the series' conditions ask for through the points (x, y) of its
     * values, in place of those of an earlier layout.
     */
    protected void trendLineFitting(double[] xValues, double[] yValues, DataSeries dataSeries) {
        // Clearing first keeps each layout from adding another copy of the lines.
        dataSeries.clearTrendLines();
        AttrTrendLine attrTrendLine = (AttrTrendLine) getConditionCollection()
                .getDataSeriesCondition(AttrTrendLine.class, dataSeries.getSeriesIndex());
        // A series without a trend line condition gets none. A line whose fit gives no path is
        // skipped.
        for (int i = 0; attrTrendLine != null && i < attrTrendLine.size(); i++) {
            TrendLine line = attrTrendLine.get(i).getLine();
            GeneralPath path = line.fit(xValues, yValues);
            if (path != null) {
                FoldLine trendLine = new FoldLine(path);
                LineStyleInfo info = line.getLineStyleInfo();
                // The style is copied field by field into the trend line's own style info, not
                // shared with the condition.
                trendLine.getLineStyleInfo().setAttrLineColor(info.getAttrLineColor());
                trendLine.getLineStyleInfo().setAttrLineStyle(info.getAttrLineStyle());
                trendLine.getLineStyleInfo().setSeriesAttrAlpha(info.getSeriesAttrAlpha());
                dataSeries.addTrendLine(trendLine);
            }
        }
    }

    public boolean equals(Object ob) {
        // Two plots are equal only if their three axes are equal too, missing ones included.
        return ob instanceof RectanglePlotGlyph && super.equals(ob)
                && ComparatorUtils.equals(((RectanglePlotGlyph) ob).xAxisGlyph, xAxisGlyph)
                && ComparatorUtils.equals(((RectanglePlotGlyph) ob).yAxisGlyph, yAxisGlyph)
                && ComparatorUtils.equals(((RectanglePlotGlyph) ob).secondAxisGlyph, secondAxisGlyph);
    }

    public Object clone() throws CloneNotSupportedException {
        // The axes are cloned so that laying out the copy leaves the original's axes where they
        // were.
        RectanglePlotGlyph cloned = (RectanglePlotGlyph) super.clone();
        if (xAxisGlyph != null) {
            cloned.xAxisGlyph = (AxisGlyph) xAxisGlyph.clone();
        }
        if (yAxisGlyph != null) {
            cloned.yAxisGlyph = (AxisGlyph) yAxisGlyph.clone();
        }
        if (secondAxisGlyph != null) {
            cloned.secondAxisGlyph = (AxisGlyph) secondAxisGlyph.clone();
        }
        return cloned;
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = super.toJSONObject(repo);
        // A missing axis leaves its key out of the JSON.
        if (xAxisGlyph != null) {
            js.put("xAxisGlyph", xAxisGlyph.toJSONObject(repo));
        }
        if (yAxisGlyph != null) {
            js.put("yAxisGlyph", yAxisGlyph.toJSONObject(repo));
        }
        if (secondAxisGlyph != null) {
            js.put("secondAxisGlyph", secondAxisGlyph.toJSONObject(repo));
        }
        return js;
    }
}
