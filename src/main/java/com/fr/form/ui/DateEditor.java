package com.fr.form.ui;

/**
 * An editor of dates.
 */
public class DateEditor extends FieldEditor {

    /**
     * This is the type name the web client gets for a date editor.
     */
    public String getXType() {
        return "datetime";
    }
}
