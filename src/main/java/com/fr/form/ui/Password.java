package com.fr.form.ui;

/**
 * An editor of text that hides what is typed.
 */
public class Password extends TextEditor {

    /**
     * Sent as "type" in the configuration; the web client draws by it.
     */
    public String getXType() {
        return "password";
    }
}
