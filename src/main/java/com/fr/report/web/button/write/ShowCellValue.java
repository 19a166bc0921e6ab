package com.fr.report.web.button.write;

import com.fr.form.ui.Button;

/**
 * The toolbar button that shows the value of the current cell of a fill-in report.
 */
public class ShowCellValue extends Button {

    /**
     * The type name of this button: the class name in lower case.
     */
    public String getXType() {
        return "showcellvalue";
    }
}
