package com.fr.report.cell;

/**
 * A calculated cell that keeps, beside its value, what its present made of the value.
 */
public interface PresentValueElem {

    /**
     * Holds the result of the present applied to the value, kept next to the value.
     */
    void setPresentValue(Object presentValue);
}
