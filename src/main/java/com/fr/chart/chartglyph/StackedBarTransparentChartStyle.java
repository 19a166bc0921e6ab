/*
 * Paints the bar see-through as the parent style does, then outlines the total rectangle in the
 * style's color when one is set.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * The see-through style of a stacked bar; the stack is outlined as a whole when known.
 */
public class StackedBarTransparentChartStyle extends BarTransparentChartStyle {

    private static final long serialVersionUID = 1L;

    public StackedBarTransparentChartStyle(Color color, Rectangle2D shape, boolean isHorizontal, boolean avoidOriginDraw, boolean axisReversed) {
        super(color, shape, isHorizontal, avoidOriginDraw, axisReversed);
    }

    public void paintStyle(Graphics g) {
        super.paintStyle(g);
        // With totalRect null only the bar itself is painted. The old paint is restored after the
        // outline so later drawing is unaffected.
        if (totalRect != null) {
            Graphics2D g2d = (Graphics2D) g;
            Paint oldPaint = g2d.getPaint();
            g2d.setPaint(color);
            g2d.draw(totalRect);
            g2d.setPaint(oldPaint);
        }
    }
}
