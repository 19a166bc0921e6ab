package com.fr.form.ui;

/**
 * An editor of text of several lines.
 */
public class TextArea extends TextEditor {

    /**
     * Sent as "type" in the configuration; the web client draws by it.
     */
    public String getXType() {
        return "textarea";
    }
}
