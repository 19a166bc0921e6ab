// Stand-in for the JAI codec's ByteArraySeekableStream (com.sun.media.jai.codec), which no Maven registry serves.
package com.fr.third.JAI;

/**
 * A seekable stream over the bytes of an array.
 */
public class ByteArraySeekableStream extends SeekableStream {

    private byte[] bytes;
    private int position;

    public ByteArraySeekableStream(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * This stub only reads forward; JAI's also seeks.
     */
    public int read() {
        return position < bytes.length ? bytes[position++] & 0xFF : -1;
    }
}
