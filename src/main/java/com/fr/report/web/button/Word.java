package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * The toolbar button that exports the report to Word.
 */
public class Word extends Button {

    /**
     * The type name of this button: the class name in lower case.
     */
    public String getXType() {
        return "word";
    }
}
