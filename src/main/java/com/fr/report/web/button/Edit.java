package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * The toolbar button that switches the report to editing.
 */
public class Edit extends Button {

    /**
     * The type name of this button: the class name in lower case.
     */
    public String getXType() {
        return "edit";
    }
}
