// Stand-in for the JAI codec's SeekableStream (com.sun.media.jai.codec), which no Maven registry serves.
package com.fr.third.JAI;

import java.io.InputStream;

/**
 * A stream of image data that a decoder reads.
 */
public abstract class SeekableStream extends InputStream {
}
