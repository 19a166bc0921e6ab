package com.fr.base.headerfooter;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * An element of a header or footer placed for painting: its top left corner in the header or
 * footer area.
 */
public abstract class HFPaintable {

    private HFElement hfElement;
    /**
     * Starts at the area's origin until a layout sets it.
     */
    private Point2D paintLocation = new Point2D.Double(0, 0);

    protected HFPaintable(HFElement hfElement) {
        this.hfElement = hfElement;
    }

    public HFElement getHFElement() {
        return hfElement;
    }

    public Point2D getPaintLocation() {
        return paintLocation;
    }

    /**
     * Kept as given, not copied, so a later change to the point moves the painting.
     */
    public void setPaintLocation(Point2D paintLocation) {
        this.paintLocation = paintLocation;
    }

    /**
     * Paints the element at its location, at the resolution.
     */
    public abstract void paint(Graphics2D g2d, int resolution);
}
