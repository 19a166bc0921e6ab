package com.fr.stable;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Image helpers of the lower layers.
 */
public class CoreGraphHelper {

    private CoreGraphHelper() {
    }

    /**
     * A new image of the size and BufferedImage type; a width or height below one pixel is made
     * one pixel, since an image can't be empty.
     */
    public static BufferedImage createBufferedImage(int width, int height, int imageType) {
        // BufferedImage throws IllegalArgumentException for a width or height of 0 or less, so a 0
        // by 20 request gives a 1 by 20 image.
        return new BufferedImage(Math.max(1, width), Math.max(1, height), imageType);
    }

    /**
     * A new image of the size with an alpha channel.
     */
    public static BufferedImage createBufferedImage(int width, int height) {
        return createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * The layout an image is drawn with in an area of the width and height: one centred or
     * placed by the alignments (any layout but tile, 0, and stretch, 4) that is larger than the
     * area is stretched over it instead, so it shows whole.
     */
    public static int changeImageLayout4Draw(Image image, int imageLayout, int width, int height) {
        // For example, a 200 by 100 image in a 150 by 150 area with layout 1 gives 4. An image not
        // yet loaded reports -1 and keeps its layout.
        if (imageLayout != 0 && imageLayout != 4
                && (image.getWidth(null) > width || image.getHeight(null) > height)) {
            return 4;
        }
        return imageLayout;
    }
}
