package com.fr.form.ui;

/**
 * A tree of choices that drops down like a combo box.
 */
public class TreeComboBoxEditor extends TreeEditor {

    /**
     * Sent as "type" in the configuration; the web client draws by it.
     */
    public String getXType() {
        return "treecombobox";
    }
}
