package com.fr.report.web.button.write;

import com.fr.form.ui.Button;

/**
 * The toolbar button that checks the values of a fill-in report.
 */
public class Verify extends Button {

    /**
     * The type name of this button: the class name in lower case.
     */
    public String getXType() {
        return "verify";
    }
}
