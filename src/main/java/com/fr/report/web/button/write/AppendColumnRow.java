package com.fr.report.web.button.write;

import com.fr.form.ui.Button;

/**
 * The toolbar button that appends a row to a fill-in report.
 */
public class AppendColumnRow extends Button {

    /**
     * AppendRowButton returns this same type name, so both share it.
     */
    public String getXType() {
        return "appendcolumnrow";
    }
}
