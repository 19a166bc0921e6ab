package com.fr.form.ui;

/**
 * A list of choices shown as a tree table.
 */
public class TableTree extends Widget {

    /**
     * Sent as "type" in the configuration; the web client draws by it.
     */
    public String getXType() {
        return "tabletree";
    }
}
