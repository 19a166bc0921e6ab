/*
 * Lays out area charts. For each area series it builds a closed path whose top edge follows the
 * running total (the series stacked below plus its own value) and whose bottom edge follows the
 * stack below. It then gives that path to the series as a ShapeGlyph whose colors come from the
 * plot's conditions. Series of other kinds get no shape here.
 */
package com.fr.chart.chartglyph;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * A plot of areas: each series the band from the values of the series stacked under it up to
 * its own, across the middles of the categories, in its background.
 */
public class AreaPlotGlyph extends CategoryPlotGlyph {

    private static final long serialVersionUID = 1L;

    public void layoutDataSeriesGlyph(int resolution) {
        for (int i = 0; i < getSeriesSize(); i++) {
            if (getSeries(i) instanceof DataSeries4Area) {
                dealAreaShape4PlotGlyph((DataSeries4Area) getSeries(i), this, getxAxisGlyph(), getSeriesAxisGlyph(i), resolution);
            }
        }
    }

    /**
     * Gives the series its area, in the coordinates of the plot, measured on the axes; null
     * values count as zero.
     */
    public void dealAreaShape4PlotGlyph(DataSeries4Area dataSeries, CategoryPlotGlyph plotGlyph, AxisGlyph cateAxisGlyph, AxisGlyph valueAxisGlyph, int resolution) {
        int count = dataSeries.getDataPointCount();
        // A series with no points gets no shape, and its draw implementation is left unchanged.
        if (count == 0) {
            return;
        }
        float[] xs = new float[count];
        float[] tops = new float[count];
        float[] bottoms = new float[count];
        // When categories lie between ticks, each point sits at the middle of its category's unit;
        // category 2, for example, maps to axis value 2.5.
        double offset = cateAxisGlyph.isDrawBetweenTick() ? 0.5 : 0;
        for (int i = 0; i < count; i++) {
            DataPoint dataPoint = dataSeries.getDataPoint(i);
            double base = plotGlyph.getPreSum4Area(dataSeries.getSeriesIndex(), dataPoint.getCategoryIndex());
            double value = dataPoint.isValueIsNull() ? 0 : dataPoint.getValue();
            Point2D cate = cateAxisGlyph.getPoint2D(dataPoint.getCategoryIndex() + offset);
            // Axis points are relative to the axis bounds' corner, so that corner is added to
            // place them in plot coordinates.
            xs[i] = (float) (cate.getX() + cateAxisGlyph.getBounds().getX());
            bottoms[i] = (float) (valueAxisGlyph.getPointInBounds(base).getY() + valueAxisGlyph.getBounds().getY());
            // getPointInBounds holds values within the axis range. For example, base 10 and value
            // 5 put the bottom at 10 and the top at 15, but with an axis maximum of 12 the top is
            // drawn at 12.
            tops[i] = (float) (valueAxisGlyph.getPointInBounds(base + value).getY() + valueAxisGlyph.getBounds().getY());
        }
        GeneralPath area = new GeneralPath();
        // The path runs along the tops from the first point to the last, back along the bottoms,
        // and then closes.
        area.moveTo(xs[0], tops[0]);
        for (int i = 1; i < count; i++) {
            area.lineTo(xs[i], tops[i]);
        }
        for (int i = count - 1; i >= 0; i--) {
            area.lineTo(xs[i], bottoms[i]);
        }
        area.closePath();
        ShapeGlyph shapeGlyph = new ShapeGlyph(area);
        // The conditions are given a new point that carries only the series index, so they see the
        // series but no category or value.
        shapeGlyph.dealCondition(plotGlyph.getConditionCollection(), firstPoint(dataSeries), plotGlyph.createColors4Series());
        dataSeries.setDrawImpl(shapeGlyph);
    }

    private DataPoint firstPoint(DataSeries dataSeries) {
        // A fresh DataPoint with only its series index set.
        DataPoint dataPoint = new DataPoint();
        dataPoint.setSeriesIndex(dataSeries.getSeriesIndex());
        return dataPoint;
    }

    public String getPlotGlyphType() {
        return "AreaPlotGlyph";
    }
}
