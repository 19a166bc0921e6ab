package com.fr.report.web.button.page;

import com.fr.form.ui.Button;

/**
 * The toolbar button that sets the printer's offset.
 */
public class SetPrinterOffset extends Button {

    /**
     * The type name of this button: the class name in lower case.
     */
    public String getXType() {
        return "setprinteroffset";
    }
}
