package com.fr.chart.chartglyph;

import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

/**
 * Geometry of round chart shapes.
 */
public class Cylinder {

    private Cylinder() {
    }

    /**
     * The point of the arc's ellipse at the angle, in degrees counter-clockwise from three
     * o'clock: on a circle of radius 50 centred at (100, 100), 90 degrees gives (100, 50).
     */
    public static Point2D getArcPoint(Arc2D arc, double angle) {
        double radians = Math.toRadians(angle);
        // The y term is subtracted because screen y grows downward. The arc's start and extent are
        // not used; the point lies on its full ellipse.
        return new Point2D.Double(arc.getCenterX() + arc.getWidth() / 2 * Math.cos(radians),
                arc.getCenterY() - arc.getHeight() / 2 * Math.sin(radians));
    }
}
