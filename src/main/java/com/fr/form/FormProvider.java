package com.fr.form;

import com.fr.form.ui.ElementCaseEditor;

/**
 * A form, as the report engine sees it: the element cases (report blocks) laid out in it.
 */
public interface FormProvider {

    /**
     * The editors of the form's element cases, in the form's order.
     */
    ElementCaseEditor[] getElementCases();
}
