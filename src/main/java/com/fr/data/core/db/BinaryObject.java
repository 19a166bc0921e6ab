package com.fr.data.core.db;

import com.fr.data.cache.AttachmentCacheManager;
import com.fr.general.FRLogger;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Binary content read from a database column, kept as bytes.
 */
public class BinaryObject {

    /**
     * The array is kept as given and getBytes returns that same array, so changes to it by either
     * side show through.
     */
    private byte[] bytes;

    public BinaryObject(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * @return the bytes decoded as a picture, or null when no image reader recognises them
     */
    public Image getImage() {
        try {
            // ImageIO.read also returns null, without an exception, for bytes no reader
            // recognises.
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The content for a cell: for a download, a new attachment holding the bytes under the given
     * file name ("Download" when none); otherwise the bytes as text in the platform charset.
     */
    public Object getValue(boolean isShowAsDownload, String fileName) {
        if (isShowAsDownload) {
            // Every call adds another attachment holding the same bytes.
            return AttachmentCacheManager.addAttachment("other", fileName == null ? "Download" : fileName, bytes);
        }
        return new String(bytes);
    }
}
