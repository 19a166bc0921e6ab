package com.fr.stable.fun;

/**
 * A plugin that downloads the attachments of the reports; the plugin manager builds it from the class named in its settings.
 */
public interface AttachmentDownloader {
}
