package com.fr.report.web.button.form;

import com.fr.form.ui.Button;

/**
 * A button in a cell of a form that opens and closes the rows below it, as a tree node does.
 */
public class TreeNodeToogleButton extends Button {

    /**
     * Not the class name in lower case; the type name is spelled "toggle".
     */
    public String getXType() {
        return "treenodetoggle";
    }
}
