package com.fr.report.web.button.write;

import com.fr.form.ui.Button;

/**
 * The toolbar button that empties the values filled in a fill-in report.
 */
public class Clear extends Button {

    /**
     * The type name of this button: the class name in lower case.
     */
    public String getXType() {
        return "clear";
    }
}
