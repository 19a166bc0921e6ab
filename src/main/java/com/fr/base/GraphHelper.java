package com.fr.base;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Drawing helpers of the base layer.
 */
public class GraphHelper {

    private GraphHelper() {
    }

    /**
     * Fills the rectangle, keeping its fractional position and size.
     */
    public static void fillRect(Graphics g, double x, double y, double width, double height) {
        ((Graphics2D) g).fill(new Rectangle2D.Double(x, y, width, height));
    }

    /**
     * A new ARGB image of the same size holding the image drawn at (0, 0).
     */
    public static BufferedImage createBufferedImageFromImage(Image image) {
        BufferedImage buffered = new BufferedImage(image.getWidth(null), image.getHeight(null),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = buffered.createGraphics();
        g2d.drawImage(image, 0, 0, null);
        g2d.dispose();
        return buffered;
    }
}
