package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * The toolbar button that exports the report to Excel.
 */
public class Excel extends Button {

    /**
     * The type name of this button: the class name in lower case.
     */
    public String getXType() {
        return "excel";
    }
}
