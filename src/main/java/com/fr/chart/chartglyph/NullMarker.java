package com.fr.chart.chartglyph;

import java.awt.Shape;

/**
 * The marker of points that show no mark.
 */
public class NullMarker extends Marker {

    private static final long serialVersionUID = 1L;

    public String getMarkerType() {
        return "NullMarker";
    }

    protected Shape createShape(double x, double y, double size) {
        // A null shape: a point with this marker gets no mark.
        return null;
    }
}
