package com.fr.report.web.button.write;

import com.fr.form.ui.Button;

/**
 * The toolbar button that fills a fill-in report from an Excel file.
 */
public class ImportExcelData extends Button {

    /**
     * The type name of this button: the class name in lower case.
     */
    public String getXType() {
        return "importexceldata";
    }
}
