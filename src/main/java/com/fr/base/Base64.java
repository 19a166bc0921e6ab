package com.fr.base;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Base64 text of images, for pages that carry their images inline.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * The Base64 text of the image written in the format, e.g. "png".
     *
     * @throws IllegalArgumentException if no image writer knows the format
     */
    public static String encode(Image image, String format) {
        BufferedImage buffered;
        if (image instanceof BufferedImage) {
            buffered = (BufferedImage) image;
        } else {
            // Images that are not already buffered are drawn onto an ARGB buffer so that ImageIO
            // can write them. getWidth(null) gives -1 while the size is still unknown, and then
            // the buffer can't be made.
            buffered = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = buffered.createGraphics();
            g2d.drawImage(image, 0, 0, null);
            g2d.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // ImageIO.write returns false, rather than throwing, when no writer handles the
            // format.
            if (!ImageIO.write(buffered, format, out)) {
                throw new IllegalArgumentException("No image writer for format: " + format);
            }
        } catch (IOException e) {
            // writing to memory does not fail
            throw new IllegalStateException(e);
        }
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
