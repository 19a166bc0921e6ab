/*
 * Draws an image element's image with its top left corner at the paint location, scaled to the
 * size the element reports for the resolution; without an image nothing is drawn.
 */
package com.fr.base.headerfooter;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;

/**
 * Paints an image element at its location and size.
 */
public class ImageHFPaintable extends HFPaintable {

    public ImageHFPaintable(ImageHFElement imageHFElement) {
        super(imageHFElement);
    }

    public void paint(Graphics2D g2d, int resolution) {
        Image image = ((ImageHFElement) getHFElement()).getImage();
        if (image == null) {
            return;
        }
        Point2D location = getPaintLocation();
        Dimension2D size = getHFElement().getSize(resolution);
        // Position and size are truncated to whole pixels; a 100-pixel-wide image at resolution 72
        // is drawn 75 wide.
        g2d.drawImage(image, (int) location.getX(), (int) location.getY(),
                (int) size.getWidth(), (int) size.getHeight(), null);
    }
}
