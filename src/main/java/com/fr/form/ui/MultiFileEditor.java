package com.fr.form.ui;

/**
 * An editor that uploads several files.
 */
public class MultiFileEditor extends FileEditor {

    /**
     * Replaces FileEditor's "file", so the client draws the several-file control.
     */
    public String getXType() {
        return "multifile";
    }
}
