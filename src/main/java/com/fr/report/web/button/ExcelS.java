package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * The toolbar button that exports the report to Excel, each page as a sheet.
 */
public class ExcelS extends Button {

    /**
     * The type name of this button: the class name in lower case.
     */
    public String getXType() {
        return "excels";
    }
}
