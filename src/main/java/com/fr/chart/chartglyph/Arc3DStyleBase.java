package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;

/**
 * The base a 3D pie stands on: a grey disc shaded from light at the top to dark at the bottom,
 * under the whole pie.
 */
public class Arc3DStyleBase extends ChartStyle {

    private static final long serialVersionUID = 1L;
    private static final Color LIGHT = new Color(235, 235, 235);
    private static final Color DARK = new Color(160, 160, 160);

    private Arc2D.Double arc;

    public Arc3DStyleBase(Arc2D.Double arc) {
        this.arc = arc;
    }

    public void paintStyle(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        // The shading runs straight down the centre line, light at the frame's top and dark at its
        // bottom.
        g2d.setPaint(new GradientPaint((float) arc.getCenterX(), (float) arc.getMinY(), LIGHT,
                (float) arc.getCenterX(), (float) arc.getMaxY(), DARK));
        // The whole ellipse of the arc's frame is filled, whatever the arc's angles, so it lies
        // under every slice.
        g2d.fill(new Ellipse2D.Double(arc.getX(), arc.getY(), arc.getWidth(), arc.getHeight()));
        // The old paint is put back so later drawing doesn't take the gradient.
        g2d.setPaint(oldPaint);
    }
}
