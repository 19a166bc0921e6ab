package com.fr.report.web.button.write;

import com.fr.form.ui.Button;

/**
 * The toolbar button that makes again the last change taken back in a fill-in report.
 */
public class Redo extends Button {

    /**
     * The type name of this button: the class name in lower case.
     */
    public String getXType() {
        return "redo";
    }
}
