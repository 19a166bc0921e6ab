package com.fr.report.core.cal;

/**
 * Makes the box cells of a form element case calculation.
 */
public class FormBoxFactory extends BoxFactory {

    /**
     * A form element case gets form boxes, and its extend boxes also keep their rows.
     */
    public BoxCE createBoxCE(Object value, BE be) {
        return new BCE_Form(value, be);
    }

    public BoxCE_Extend createBoxCEExtend(int[] rows, Object value, BE be) {
        return new BCE_Extend_Form(rows, value, be);
    }
}
