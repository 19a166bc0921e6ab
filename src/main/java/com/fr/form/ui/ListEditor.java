package com.fr.form.ui;

/**
 * A list of choices.
 */
public class ListEditor extends FieldEditor {

    /**
     * Sent as "type" in the configuration; the web client draws by it.
     */
    public String getXType() {
        return "list";
    }
}
