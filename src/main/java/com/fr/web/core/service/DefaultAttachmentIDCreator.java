package com.fr.web.core.service;

import com.fr.stable.AttachmentIDCreator;

import java.util.UUID;

/**
 * Makes attachment ids from random UUIDs.
 */
public class DefaultAttachmentIDCreator implements AttachmentIDCreator {

    public String createID() {
        // A new random UUID per call, 36 characters as text, so repeated ids are not expected.
        return UUID.randomUUID().toString();
    }
}
