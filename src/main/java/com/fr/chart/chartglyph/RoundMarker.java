/*
 * Builds the circle a round marker is drawn as, with a diameter of size and centred on (x, y).
 */
package com.fr.chart.chartglyph;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * A circle marker.
 */
public class RoundMarker extends Marker {

    private static final long serialVersionUID = 1L;

    public String getMarkerType() {
        return "RoundMarker";
    }

    protected Shape createShape(double x, double y, double size) {
        // The bounding box starts half a size up and left of the centre. Size 8 at (10, 10) spans
        // 6 to 14 on each axis.
        return new Ellipse2D.Double(x - size / 2, y - size / 2, size, size);
    }
}
