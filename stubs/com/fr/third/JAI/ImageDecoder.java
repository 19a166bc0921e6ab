// Stand-in for the JAI codec's ImageDecoder (com.sun.media.jai.codec), which no Maven registry serves.
package com.fr.third.JAI;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * Decodes the pages of an image held in a stream.
 */
public interface ImageDecoder {

    /**
     * @param page index of the page, from 0
     * @return the decoded page
     * @throws IOException if the stream holds no such page of the decoder's format
     */
    RenderedImage decodeAsRenderedImage(int page) throws IOException;
}
