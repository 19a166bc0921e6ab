package com.fr.report.web.button.page;

import com.fr.form.ui.Button;

/**
 * The toolbar box that shows and goes to a page number.
 */
public class PageNavi extends Button {

    /**
     * The type name of this box: the class name in lower case.
     */
    public String getXType() {
        return "pagenavi";
    }
}
