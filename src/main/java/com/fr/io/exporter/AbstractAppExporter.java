package com.fr.io.exporter;

import com.fr.page.PageSetProvider;

import java.io.OutputStream;

/**
 * An exporter that may also write the pages a report was cut into.
 */
public abstract class AbstractAppExporter implements AppExporter {

    /**
     * Writes the pages to the stream; an exporter that writes no pages refuses.
     */
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        // Refuses unless a subclass overrides it, so only exporters that write pages accept a page
        // set.
        throw new UnsupportedOperationException(getClass().getName() + " does not export pages.");
    }
}
