package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * The toolbar button that exports the report to Excel as a large data set.
 */
public class ExcelL extends Button {

    /**
     * The type name of this button: the class name in lower case.
     */
    public String getXType() {
        return "excell";
    }
}
