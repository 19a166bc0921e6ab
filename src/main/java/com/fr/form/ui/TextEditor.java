package com.fr.form.ui;

/**
 * An editor of one line of text.
 */
public class TextEditor extends FieldEditor {

    /**
     * Sent as "type" in the configuration; the web client draws by it.
     */
    public String getXType() {
        return "text";
    }
}
