/*
 * Builds an upward triangle inside the size-by-size square centred on (x, y).
 */
package com.fr.chart.chartglyph;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * A triangle marker, pointing up.
 */
public class TriangleMarker extends Marker {

    private static final long serialVersionUID = 1L;

    public String getMarkerType() {
        return "TriangleMarker";
    }

    protected Shape createShape(double x, double y, double size) {
        double half = size / 2;
        GeneralPath path = new GeneralPath();
        // Apex at top centre, base along the bottom. Size 10 at (0, 0) gives (0, -5), (5, 5) and
        // (-5, 5).
        path.moveTo((float) x, (float) (y - half));
        path.lineTo((float) (x + half), (float) (y + half));
        path.lineTo((float) (x - half), (float) (y + half));
        path.closePath();
        return path;
    }
}
