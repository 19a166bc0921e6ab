package com.fr.chart.chartglyph;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A look that a data point of a chart is painted with, over or in place of its plain shape.
 */
public abstract class ChartStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Whether the point's plain shape is left undrawn, this style painting it instead.
     */
    protected boolean avoidOriginDraw;

    /**
     * The bounds of all the bars stacked in the point's category; null when unknown.
     */
    protected Rectangle2D totalRect;

    /**
     * With null, a shading style shades its own shape alone, as BarTopDownShadeStyle does.
     */
    public void setTotalRect(Rectangle2D totalRect) {
        this.totalRect = totalRect;
    }

    /**
     * Paints the styled shape.
     */
    public abstract void paintStyle(Graphics g);
}
