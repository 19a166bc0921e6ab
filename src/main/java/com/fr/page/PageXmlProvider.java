package com.fr.page;

import java.io.InputStream;

/**
 * Reads the pages of a print job from the XML the server sends.
 */
public interface PageXmlProvider {

    /**
     * The pages described by the XML in the stream, one printable each.
     */
    BaseSinglePagePrintable[] deXmlizable4SinglePage(InputStream input);
}
