package com.fr.form.ui;

/**
 * A container that lays widgets out in a grid.
 */
public class Table extends Widget {

    /**
     * The client knows this as "tablelayout", not by the class name.
     */
    public String getXType() {
        return "tablelayout";
    }
}
