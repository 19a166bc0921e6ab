/*
 * Paints a light ring around a pie. It fills the ellipse framed by the arc's bounds, minus a
 * concentric ellipse 85% its width and height, and then restores the previous paint.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

/**
 * The base of a highlighted pie: a light ring around the whole pie.
 */
public class ArcHighLightStyleBase extends ChartStyle {

    private static final long serialVersionUID = 1L;
    private static final Color RING = new Color(240, 240, 240);
    private static final double INNER = 0.85;

    private Arc2D.Double arc;

    public ArcHighLightStyleBase(Arc2D.Double arc) {
        this.arc = arc;
    }

    public void paintStyle(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        // For an arc 100 wide, the inner ellipse is 85 wide and centred on the arc, which leaves a
        // ring 7.5 thick on each side.
        double innerWidth = arc.getWidth() * INNER;
        double innerHeight = arc.getHeight() * INNER;
        Area ring = new Area(new Ellipse2D.Double(arc.getX(), arc.getY(), arc.getWidth(), arc.getHeight()));
        ring.subtract(new Area(new Ellipse2D.Double(arc.getCenterX() - innerWidth / 2, arc.getCenterY() - innerHeight / 2,
                innerWidth, innerHeight)));
        g2d.setPaint(RING);
        g2d.fill(ring);
        g2d.setPaint(oldPaint);
    }
}
