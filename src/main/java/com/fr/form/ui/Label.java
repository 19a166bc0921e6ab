package com.fr.form.ui;

/**
 * A label that shows text.
 */
public class Label extends Widget {

    /**
     * Sent as "type" in the configuration; the web client draws by it.
     */
    public String getXType() {
        return "label";
    }
}
