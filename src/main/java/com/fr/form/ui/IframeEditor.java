package com.fr.form.ui;

/**
 * A frame that shows a web page.
 */
public class IframeEditor extends Widget {

    /**
     * Sent as "type" in the configuration; the web client draws by it.
     */
    public String getXType() {
        return "iframe";
    }
}
