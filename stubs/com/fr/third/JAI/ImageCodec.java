// Stand-in for the JAI codec's ImageCodec (com.sun.media.jai.codec), which no Maven registry serves.
// It decodes through the javax.imageio readers of the runtime (TIFF from Java 9 on).
package com.fr.third.JAI;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * Creates image decoders by format name.
 */
public class ImageCodec {

    private ImageCodec() {
    }

    /**
     * A decoder of the named format reading the stream, or null when the runtime has no reader
     * for that format. The decode parameter is not used.
     */
    public static ImageDecoder createImageDecoder(String name, final SeekableStream src, Object param) {
        // Names are ImageIO reader formats, not JAI codec names.
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(name);
        if (!readers.hasNext()) {
            return null;
        }
        final ImageReader reader = readers.next();
        return new ImageDecoder() {
            public RenderedImage decodeAsRenderedImage(int page) throws IOException {
                reader.setInput(ImageIO.createImageInputStream(src));
                return reader.read(page);
            }
        };
    }
}
