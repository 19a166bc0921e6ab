package com.fr.form.ui;

/**
 * A check box: one choice that is on or off.
 */
public class CheckBox extends FieldEditor {

    /**
     * This is the type name the web client gets for a check box; it is distinct from
     * "checkboxgroup".
     */
    public String getXType() {
        return "checkbox";
    }
}
