package com.fr.form.ui;

/**
 * A combo box whose choices are checked, so that several can be chosen at once.
 */
public class ComboCheckBox extends ComboBox {

    /**
     * This replaces the type name that ComboBox gives, so the client gets a checked combo box.
     */
    public String getXType() {
        return "combocheckbox";
    }
}
