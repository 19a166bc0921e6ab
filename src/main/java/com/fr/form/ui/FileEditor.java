package com.fr.form.ui;

/**
 * An editor that uploads a file.
 */
public class FileEditor extends FieldEditor {

    /**
     * Sent as "type" in the configuration; the web client draws by it.
     */
    public String getXType() {
        return "file";
    }
}
