package com.fr.form.ui;

/**
 * A group of radio buttons, of which one can be chosen.
 */
public class RadioGroup extends FieldEditor {

    /**
     * Sent as "type" in the configuration; the web client draws by it.
     */
    public String getXType() {
        return "radiogroup";
    }
}
