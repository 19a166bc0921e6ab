package com.fr.report.web.button.page;

import com.fr.form.ui.Button;

/**
 * The toolbar button that goes to the last page.
 */
public class Last extends Button {

    /**
     * The type name of this button: the class name in lower case.
     */
    public String getXType() {
        return "last";
    }
}
