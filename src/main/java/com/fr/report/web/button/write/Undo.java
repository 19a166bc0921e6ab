package com.fr.report.web.button.write;

import com.fr.form.ui.Button;

/**
 * The toolbar button that takes back the last change made to the values of a fill-in report.
 */
public class Undo extends Button {

    /**
     * The type name of this button: the class name in lower case.
     */
    public String getXType() {
        return "undo";
    }
}
