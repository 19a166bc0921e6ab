package com.fr.form.ui;

/**
 * An editor of numbers.
 */
public class NumberEditor extends FieldEditor {

    /**
     * Sent as "type" in the configuration; the web client draws by it.
     */
    public String getXType() {
        return "number";
    }
}
