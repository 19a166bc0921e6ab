package com.fr.report.web.button.write;

import com.fr.form.ui.Button;

/**
 * The toolbar button that submits a fill-in report even where its checks fail.
 */
public class SubmitForcibly extends Button {

    /**
     * The type name of this button: the class name in lower case.
     */
    public String getXType() {
        return "submitforcibly";
    }
}
