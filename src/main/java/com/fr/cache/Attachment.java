package com.fr.cache;

import com.fr.data.core.db.handler.BlobDelegate;

/**
 * A file offered for download from a report, known by its id. Its content is either bytes or a
 * database Blob delegate, whose bytes are taken only when asked for.
 */
public class Attachment {

    private String id;
    private String type;
    private String filename;
    private byte[] bytes;
    private BlobDelegate delegate;

    public Attachment(String id, String type, String filename, byte[] bytes) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        this.bytes = bytes;
    }

    public Attachment(String id, String type, String filename, BlobDelegate delegate) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        this.delegate = delegate;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * @return the content: the bytes given, or else the delegate's bytes
     */
    public byte[] getBytes() {
        // Given bytes win over the delegate. The delegate is asked again on each call and nothing
        // is kept. With neither, the result is null.
        if (bytes == null && delegate != null) {
            return delegate.getValue();
        }
        return bytes;
    }
}
