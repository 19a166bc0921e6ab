package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * The toolbar button that prints the report.
 */
public class Print extends Button {

    /**
     * The type name of this button: the class name in lower case.
     */
    public String getXType() {
        return "print";
    }
}
