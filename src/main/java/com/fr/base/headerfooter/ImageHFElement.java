package com.fr.base.headerfooter;

import java.awt.Image;
import java.awt.geom.Dimension2D;

/**
 * An image of a header or footer, painted at its own size.
 */
public class ImageHFElement extends HFElement {

    /**
     * Image pixels are screen pixels, at this resolution.
     */
    private static final double IMAGE_RESOLUTION = 96.0;

    private Image image;

    public ImageHFElement(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    /**
     * The image's size scaled from the screen's resolution to the given one; 0 without an image.
     */
    public Dimension2D getSize(int resolution) {
        if (image == null) {
            return new Size(0, 0);
        }
        // Double division, so an int resolution is not truncated: a 200 by 50 image at 192 gives
        // 400 by 100.
        double scale = resolution / IMAGE_RESOLUTION;
        return new Size(image.getWidth(null) * scale, image.getHeight(null) * scale);
    }
}
