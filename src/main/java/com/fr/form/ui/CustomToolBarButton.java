package com.fr.form.ui;

/**
 * A toolbar button that runs the designer's own script.
 */
public class CustomToolBarButton extends Button {

    /**
     * This is the type name the web client gets for a script-running toolbar button.
     */
    public String getXType() {
        return "custom";
    }
}
