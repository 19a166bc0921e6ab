package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * The toolbar button that prints through Flash.
 */
public class FlashPrint extends Button {

    /**
     * The type name of this button: the class name in lower case.
     */
    public String getXType() {
        return "flashprint";
    }
}
