package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * The toolbar button that zooms the report.
 */
public class Scale extends Button {

    /**
     * The type name of this button: the class name in lower case.
     */
    public String getXType() {
        return "scale";
    }
}
