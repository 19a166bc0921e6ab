package com.fr.form.ui;

import com.fr.form.FormElementCaseProvider;

/**
 * The widget of a form that holds an element case (a report block); the widget's name names the
 * block.
 */
public class ElementCaseEditor extends Widget {

    private FormElementCaseProvider elementCase;

    public FormElementCaseProvider getElementCase() {
        return elementCase;
    }

    public void setElementCase(FormElementCaseProvider elementCase) {
        this.elementCase = elementCase;
    }

    /**
     * This is the type name the web client gets for the widget holding an element case.
     */
    public String getXType() {
        return "elementcase";
    }
}
