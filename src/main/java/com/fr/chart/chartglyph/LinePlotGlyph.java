package com.fr.chart.chartglyph;

import com.fr.stable.web.Repository;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * A plot of lines: each series a line through its values at the middle of their categories, in
 * the color and style its conditions give; a null value breaks the line or is passed over.
 */
public class LinePlotGlyph extends CategoryPlotGlyph {

    private static final long serialVersionUID = 1L;

    public void layoutDataSeriesGlyph(int resolution) {
        for (int i = 0; i < getSeriesSize(); i++) {
            // Each series is measured on its own value axis and the one shared category axis.
            dealLine4PlotGlyph(getSeries(i), this, getxAxisGlyph(), getSeriesAxisGlyph(i), resolution);
        }
        dealLabelBoundsInOrder();
    }

    /**
     * Gives the series its line, in the coordinates of the plot, measured on the axes.
     */
    public void dealLine4PlotGlyph(DataSeries dataSeries, CategoryPlotGlyph plotGlyph, AxisGlyph cateAxisGlyph, AxisGlyph valueAxisGlyph, int resolution) {
        GeneralPath path = new GeneralPath();
        // While false, the next non-null point starts a new piece of the path with moveTo instead
        // of joining the last one.
        boolean started = false;
        for (int i = 0; i < dataSeries.getDataPointCount(); i++) {
            DataPoint dataPoint = dataSeries.getDataPoint(i);
            if (dataPoint.isValueIsNull()) {
                // With breaking on, the line stops at a null and starts again after it. Otherwise
                // the null is skipped and its neighbours are joined.
                if (plotGlyph.isNullValueBreak()) {
                    started = false;
                }
                continue;
            }
            double value = dataPoint.getValue();
            // Stacked lines add what getPreSum4Line gives for this series and category, so the
            // point sits above the series before it.
            if (plotGlyph.isStacked()) {
                value += plotGlyph.getPreSum4Line(dataSeries.getSeriesIndex(), dataPoint.getCategoryIndex());
            }
            // Drawn between ticks, a point sits in the middle of its category: category 2 is
            // placed at 2.5.
            double offset = cateAxisGlyph.isDrawBetweenTick() ? 0.5 : 0;
            Point2D cate = cateAxisGlyph.getPoint2D(dataPoint.getCategoryIndex() + offset);
            Point2D val = valueAxisGlyph.getPointInBounds(value);
            // The axes give points relative to their own bounds. Adding each axis's origin puts
            // the point in the plot's coordinates.
            float x = (float) (cate.getX() + cateAxisGlyph.getBounds().getX());
            float y = (float) (val.getY() + valueAxisGlyph.getBounds().getY());
            if (started) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                started = true;
            }
        }
        // A series whose values are all null leaves the path empty, but it still gets a line and a
        // style.
        FoldLine line = new FoldLine(path);
        plotGlyph.getConditionCollection().changeStyleConditionWithInfo(line.getLineStyleInfo(), dataSeries, plotGlyph.createColors4Series());
        dataSeries.setDrawImpl(line);
    }

    public String getPlotGlyphType() {
        return "LinePlotGlyph";
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        return super.toJSONObject(repo);
    }
}
