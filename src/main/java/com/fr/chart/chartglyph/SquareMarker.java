/*
 * Builds the square a square marker is drawn as, of side size and centred on (x, y).
 */
package com.fr.chart.chartglyph;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A square marker.
 */
public class SquareMarker extends Marker {

    private static final long serialVersionUID = 1L;

    public String getMarkerType() {
        return "SquareMarker";
    }

    protected Shape createShape(double x, double y, double size) {
        // Size 6 at (10, 10) spans 7 to 13 on each axis.
        return new Rectangle2D.Double(x - size / 2, y - size / 2, size, size);
    }
}
