package com.fr.data.cache;

import com.fr.cache.Attachment;
import com.fr.data.core.db.handler.BlobDelegate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the attachments made while reports are calculated, each under a new unique id.
 */
public class AttachmentCacheManager {

    /**
     * Every put goes through the map's lock, so adds from concurrent calculations don't interleave
     * inside the map.
     */
    private static final Map ATTACHMENTS = Collections.synchronizedMap(new HashMap());

    private AttachmentCacheManager() {
    }

    /**
     * Makes an attachment of the bytes and keeps it; every call adds a new one.
     */
    public static Attachment addAttachment(String type, String filename, byte[] bytes) {
        // A random UUID is taken for each call, so a new attachment never replaces an earlier one.
        String id = newID();
        return register(id, new Attachment(id, type, filename, bytes));
    }

    /**
     * Makes an attachment whose content is the delegate's and keeps it; every call adds a new
     * one.
     */
    public static Attachment addAttachment(String type, String filename, BlobDelegate delegate) {
        String id = newID();
        return register(id, new Attachment(id, type, filename, delegate));
    }

    private static Attachment register(String id, Attachment attachment) {
        // The attachment carries the same id it is stored under.
        ATTACHMENTS.put(id, attachment);
        return attachment;
    }

    private static String newID() {
        return UUID.randomUUID().toString();
    }
}
