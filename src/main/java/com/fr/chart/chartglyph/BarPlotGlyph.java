package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrContents;
import com.fr.chart.base.GlyphUtils;
import com.fr.stable.web.Repository;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A plot of bars: upright (the categories along the x axis) or lying (the categories up the
 * side), side by side or stacked in each category.
 */
public abstract class BarPlotGlyph extends CategoryPlotGlyph {

    private static final long serialVersionUID = 1L;
    private static final int LABEL_OUTSIDE = 6;

    protected boolean isHorizontal = false;
    /**
     * How much of its width a bar overlaps the one beside it (0 none, 1 wholly).
     */
    private double seriesOverlapPercent = 0;
    /**
     * The gap between the bars of two categories, as a share of the width of a category's bars.
     */
    private double categoryIntervalPercent = 1;

    public boolean isHorizontal() {
        return isHorizontal;
    }

    public void setHorizontal(boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    public void setSeriesOverlapPercent(double seriesOverlapPercent) {
        this.seriesOverlapPercent = seriesOverlapPercent;
    }

    public void setCategoryIntervalPercent(double categoryIntervalPercent) {
        this.categoryIntervalPercent = categoryIntervalPercent;
    }

    /**
     * The colors the categories take when a single series is drawn: the series colors in turn.
     */
    public Color[] createColors4Cate() {
        return createColors4Series();
    }

    /**
     * The bar of the point of the series in the category, in the coordinates of the plot: its
     * share of the category's room along the category axis (the bars of a category side by side,
     * or one on another when stacked), reaching from the value axis' base, or the sum of the bars
     * under it, to its value.
     */
    public Rectangle2D getBarShape(DataSeries dataSeries, CategoryPlotGlyph categoryPlotGlyph, int categoryIndex, BarDataWithAxisGlyph data) {
        AxisGlyph cateAxis = data.getCategoryAxisGlyph();
        AxisGlyph valueAxis = data.getValueAxisGlyph();
        int seriesIndex = data.getSeriesIndex();
        // Category i spans from axis point i to point i + 1, moved from the axis' coordinates into
        // the plot's.
        Point2D cateStart = axisPoint(cateAxis, cateAxis.getPoint2D(categoryIndex));
        Point2D cateEnd = axisPoint(cateAxis, cateAxis.getPoint2D(categoryIndex + 1));
        // The absolute value is taken because the axis may run either way; the start is the
        // smaller end.
        double unit = isHorizontal ? Math.abs(cateEnd.getY() - cateStart.getY()) : Math.abs(cateEnd.getX() - cateStart.getX());
        double start = isHorizontal ? Math.min(cateStart.getY(), cateEnd.getY()) : Math.min(cateStart.getX(), cateEnd.getX());

        // The gap is a share of the group, e.g. unit 60 and interval 1 give a group 30 wide with
        // 15 split evenly on its two sides.
        double groupWidth = unit / (1 + categoryIntervalPercent);
        double groupStart = start + (unit - groupWidth) / 2;
        double barWidth;
        double barStart;
        double value = categoryPlotGlyph.getDataPointPercentValue(seriesIndex, categoryIndex);
        double from;
        if (categoryPlotGlyph.isStacked()) {
            barWidth = groupWidth;
            barStart = groupStart;
            // A stacked bar takes the whole group and starts from the sum of the earlier series'
            // bars on its own side: negative values stack on the negative side.
            from = categoryPlotGlyph.getPreSum4Bar(seriesIndex, categoryIndex, value < 0);
        } else {
            // Size is kept at least 1 so the divisor below cannot be zero when there is no
            // overlap.
            int size = Math.max(1, data.getSeriesSize());
            // N bars overlapping by p cover N - (N - 1)p widths, e.g. group 30, 3 series, overlap
            // 0.5: each bar is 15 and they start 7.5 apart.
            barWidth = groupWidth / (size - (size - 1) * seriesOverlapPercent);
            barStart = groupStart + seriesIndex * barWidth * (1 - seriesOverlapPercent);
            // A side-by-side bar starts where the other axis crosses the value axis.
            from = valueAxis.getCrossValueInPlot();
        }
        // Min and abs keep the width and height positive for negative values or a reversed axis.
        Point2D p1 = axisPoint(valueAxis, valueAxis.getPointInBounds(from));
        Point2D p2 = axisPoint(valueAxis, valueAxis.getPointInBounds(from + value));
        if (isHorizontal) {
            return new Rectangle2D.Double(Math.min(p1.getX(), p2.getX()), barStart, Math.abs(p2.getX() - p1.getX()), barWidth);
        }
        return new Rectangle2D.Double(barStart, Math.min(p1.getY(), p2.getY()), barWidth, Math.abs(p2.getY() - p1.getY()));
    }

    private Point2D axisPoint(AxisGlyph axisGlyph, Point2D point) {
        return new Point2D.Double(point.getX() + axisGlyph.getBounds().getX(), point.getY() + axisGlyph.getBounds().getY());
    }

    /**
     * Places the point's label by its bar, where the label attributes of its series put it
     * (5 inside the bar's end, 6 outside it, otherwise centred).
     */
    protected void dealDataPointLabel(DataPoint dataPoint, int resolution) {
        TextGlyph label = dataPoint.getDataLabel();
        if (label == null || dataPoint.getShape() == null) {
            return;
        }
        AttrContents contents = (AttrContents) getConditionCollection().getDataSeriesCondition(AttrContents.class, dataPoint, createColors4Series());
        // A series without label attributes puts its labels outside the bar.
        int position = contents == null ? LABEL_OUTSIDE : contents.getPosition();
        Dimension2D dim = GlyphUtils.calculateTextDimensionWithRotation(label.getText(), label.getTextAttr(), resolution);
        Rectangle2D rect = dataPoint.getShape().getBounds2D();
        label.setBounds(isHorizontal ? getLabelBoundsInHorizontal(dim, rect, position) : getLabelBoundsInVertical(dim, rect, position));
    }

    /**
     * The bounds of a label of the size by a lying bar at the position.
     */
    protected abstract Rectangle2D getLabelBoundsInHorizontal(Dimension2D dim, Rectangle2D rect, int position);

    /**
     * The bounds of a label of the size by an upright bar at the position.
     */
    protected abstract Rectangle2D getLabelBoundsInVertical(Dimension2D dim, Rectangle2D rect, int position);

    /**
     * Limits the drawing of the bars to the plot.
     */
    protected abstract void resetClip(Graphics2D g2d);

    /**
     * Draws the bars within the clip the plot sets.
     */
    protected void drawDataSeries(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        // The old clip is put back after the bars so the rest of the plot's drawing is not limited
        // to them.
        Shape oldClip = g2d.getClip();
        resetClip(g2d);
        super.drawDataSeries(g, resolution);
        g2d.setClip(oldClip);
    }

    public boolean equals(Object ob) {
        return ob instanceof BarPlotGlyph && super.equals(ob)
                && ((BarPlotGlyph) ob).isHorizontal == isHorizontal
                && ((BarPlotGlyph) ob).seriesOverlapPercent == seriesOverlapPercent
                && ((BarPlotGlyph) ob).categoryIntervalPercent == categoryIntervalPercent;
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = super.toJSONObject(repo);
        js.put("isHorizontal", isHorizontal);
        js.put("seriesOverlapPercent", seriesOverlapPercent);
        js.put("categoryIntervalPercent", categoryIntervalPercent);
        return js;
    }
}
