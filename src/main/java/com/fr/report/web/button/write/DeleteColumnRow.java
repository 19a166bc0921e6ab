package com.fr.report.web.button.write;

import com.fr.form.ui.Button;

/**
 * The toolbar button that deletes a row of a fill-in report.
 */
public class DeleteColumnRow extends Button {

    /**
     * DeleteRowButton returns this same type name, so both share it.
     */
    public String getXType() {
        return "deletecolumnrow";
    }
}
