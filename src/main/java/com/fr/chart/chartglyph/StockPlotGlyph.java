/*
 * Lays out stock points as candles in plot coordinates. Each point's high, low, open and close go
 * through the y axis, and its category through the x axis. A one-pixel wick and a body are joined
 * into one path, wrapped in a ShapeGlyph styled by the series conditions. Needs both axes laid out
 * first.
 */
package com.fr.chart.chartglyph;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * The plot of a stock chart: a candle for each category, a line from the low to the high across
 * a body from the open to the close, in the series' color.
 */
public class StockPlotGlyph extends RectanglePlotGlyph {

    private static final long serialVersionUID = 1L;
    private static final double BODY_PERCENT = 0.6;

    /**
     * Gives every stock point its candle, in the coordinates of the plot.
     */
    public void layoutDataSeriesGlyph(int resolution) {
        AxisGlyph xAxisGlyph = getxAxisGlyph();
        AxisGlyph yAxisGlyph = getyAxisGlyph();
        if (xAxisGlyph == null || yAxisGlyph == null) {
            return;
        }
        double unit = xAxisGlyph.unitLength;
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries dataSeries = getSeries(i);
            for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
                DataPoint dataPoint = dataSeries.getDataPoint(j);
                // Points without stock values, or marked null, keep whatever drawing they had.
                if (!(dataPoint instanceof DataPoint4Stock) || dataPoint.isValueIsNull()) {
                    continue;
                }
                double[] values = ((DataPoint4Stock) dataPoint).getStockValues();
                // Category index + 0.5 is the middle of the category slot. Adding the axis bounds'
                // x moves the point from axis to plot coordinates.
                double centerX = xAxisGlyph.getPoint2D(dataPoint.getCategoryIndex() + 0.5).getX() + xAxisGlyph.getBounds().getX();
                double high = valueY(yAxisGlyph, values[DataPoint4Stock.HIGH]);
                double low = valueY(yAxisGlyph, values[DataPoint4Stock.LOW]);
                double open = valueY(yAxisGlyph, values[DataPoint4Stock.OPEN]);
                double close = valueY(yAxisGlyph, values[DataPoint4Stock.CLOSE]);
                // With a unit of 50 the body is 30 wide, 15 on each side of the centre.
                double bodyWidth = unit * BODY_PERCENT;
                GeneralPath candle = new GeneralPath();
                // Wick: 1 wide and centred, running from the higher to the lower screen y.
                candle.append(new Rectangle2D.Double(centerX - 0.5, Math.min(high, low), 1, Math.abs(low - high)), false);
                // Body height is at least 1, so a candle whose open equals its close still shows.
                // Open and close both at y 120 give a bar 1 high at 120.
                candle.append(new Rectangle2D.Double(centerX - bodyWidth / 2, Math.min(open, close), bodyWidth,
                        Math.max(1, Math.abs(close - open))), false);
                ShapeGlyph shapeGlyph = new ShapeGlyph(candle);
                shapeGlyph.dealCondition(getConditionCollection(), dataPoint, createColors4Series());
                dataPoint.setDrawImpl(shapeGlyph);
            }
        }
    }

    private double valueY(AxisGlyph axisGlyph, double value) {
        // Adding the axis bounds' y moves the axis point into plot coordinates.
        return axisGlyph.getPointInBounds(value).getY() + axisGlyph.getBounds().getY();
    }

    public String getPlotGlyphType() {
        return "StockPlotGlyph";
    }
}
