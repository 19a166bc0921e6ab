package com.fr.report.cell.painter.shape;

import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * A floating line across its area: from the bottom left to the top right when it goes
 * positively, else from the top left to the bottom right.
 */
public class LineShapePainter extends ShapePainter {

    /**
     * False by default, so the no-argument constructor draws from top left to bottom right.
     */
    private boolean positiveArrow;

    public LineShapePainter() {
    }

    public LineShapePainter(boolean positiveArrow) {
        this.positiveArrow = positiveArrow;
    }

    public boolean isPositiveArrow() {
        return positiveArrow;
    }

    /**
     * Either way the line joins opposite corners of the given area.
     */
    protected Shape getShape(int width, int height) {
        if (positiveArrow) {
            return new Line2D.Double(0, height, width, 0);
        }
        return new Line2D.Double(0, 0, width, height);
    }
}
