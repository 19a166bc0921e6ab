package com.fr.form;

/**
 * An element case (a report block) of a form.
 */
public interface FormElementCaseProvider {

    /**
     * The name of the element case in its form; "" when it has none.
     */
    String getName();
}
