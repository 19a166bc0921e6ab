package com.fr.data.core.db.handler;

import java.sql.Blob;

/**
 * A database Blob together with its content read out in advance, so the bytes stay available
 * when the Blob itself can no longer be read.
 */
public class BlobDelegate {

    private Blob blob;
    /**
     * The array is stored as given and not copied, so a later change to it shows through getValue.
     */
    private byte[] value;

    public BlobDelegate(Blob blob, byte[] value) {
        this.blob = blob;
        this.value = value;
    }

    public Blob getBlob() {
        return blob;
    }

    /**
     * @return the content read when this delegate was made
     */
    public byte[] getValue() {
        return value;
    }
}
