package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * The lit style of a stacked bar; the bar on the top of the stack also outlines the whole
 * stack in the color.
 */
public class StackedBarHighLightStyle extends ChartStyle {

    private static final long serialVersionUID = 1L;

    private BarHighLightStyle style;
    private Color color;
    private boolean isTop;
    /**
     * Stored and returned only; the painting does not read it.
     */
    private boolean firstDraw;

    public StackedBarHighLightStyle(Color color, Rectangle2D shape, boolean isHorizontal, boolean avoidOriginDraw, boolean axisReversed) {
        this.style = isHorizontal ? new BarHorizontalHighLightStyle(color, shape, avoidOriginDraw, axisReversed)
                : new BarHighLightStyle(color, shape, avoidOriginDraw, axisReversed);
        this.color = color;
        this.avoidOriginDraw = avoidOriginDraw;
    }

    /**
     * Whether the bar is the last of its stack.
     */
    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    /**
     * Whether the bar is the first of its stack.
     */
    public void setFirstDraw(boolean firstDraw) {
        this.firstDraw = firstDraw;
    }

    public boolean isFirstDraw() {
        return firstDraw;
    }

    public void paintStyle(Graphics g) {
        style.paintStyle(g);
        // Only the top bar outlines the stack, so the whole stack is outlined once. Nothing is
        // drawn while totalRect is unset.
        if (isTop && totalRect != null) {
            Graphics2D g2d = (Graphics2D) g;
            Paint oldPaint = g2d.getPaint();
            // The outline uses a darker tone of the bar's color, and the old paint is restored
            // afterwards.
            g2d.setPaint(color.darker());
            g2d.draw(totalRect);
            g2d.setPaint(oldPaint);
        }
    }
}
