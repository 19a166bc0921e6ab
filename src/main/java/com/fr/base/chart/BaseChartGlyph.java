package com.fr.base.chart;

import java.awt.Image;
import java.awt.geom.Rectangle2D;

/**
 * The glyph that draws a whole chart.
 */
public interface BaseChartGlyph extends Glyph {

    /**
     * Sets the area the chart is drawn in.
     */
    void setBounds(Rectangle2D bounds);

    /**
     * Whether the drawn chart offers switching to the other charts of its collection.
     */
    void setUseChangeChart(boolean useChangeChart);

    /**
     * Whether the drawn chart offers a button that refreshes it.
     */
    void setUseDragRefresh(boolean useDragRefresh);

    /**
     * The chart drawn into a new image of the size.
     */
    Image toImage(int width, int height, int resolution);
}
