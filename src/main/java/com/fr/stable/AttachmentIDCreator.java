package com.fr.stable;

/**
 * Makes the ids of attachments; the server registers one with StableFactory when a module starts.
 */
public interface AttachmentIDCreator {

    /**
     * @return a new id, different from every id made before
     */
    String createID();
}
