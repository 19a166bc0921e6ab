package com.fr.form.ui;

/**
 * A group of check boxes, of which several can be chosen.
 */
public class CheckBoxGroup extends FieldEditor {

    /**
     * This is the type name the web client gets for a group of check boxes.
     */
    public String getXType() {
        return "checkboxgroup";
    }
}
