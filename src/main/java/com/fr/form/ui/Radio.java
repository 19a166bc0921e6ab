package com.fr.form.ui;

/**
 * A radio button.
 */
public class Radio extends FieldEditor {

    /**
     * Sent as "type" in the configuration; the web client draws by it.
     */
    public String getXType() {
        return "radio";
    }
}
