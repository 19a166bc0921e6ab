package com.fr.stable;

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
        return new BufferedImage(Math.max(1, width), Math.max(1, height), imageType);
    }
}
