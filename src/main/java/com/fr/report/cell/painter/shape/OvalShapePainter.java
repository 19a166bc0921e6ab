package com.fr.report.cell.painter.shape;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * A floating oval filling its area.
 */
public class OvalShapePainter extends ShapePainter {

    protected Shape getShape(int width, int height) {
        // The ellipse touches each edge of the area at that edge's middle.
        return new Ellipse2D.Double(0, 0, width, height);
    }
}
