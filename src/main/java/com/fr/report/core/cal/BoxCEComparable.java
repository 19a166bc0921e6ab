package com.fr.report.core.cal;

/**
 * A box together with the value it is sorted by.
 */
public class BoxCEComparable {

    private BoxCE ce;
    private Object comparable;

    public BoxCEComparable(BoxCE ce, Object comparable) {
        // The sort value is held apart from the box, so it is worked out once and not on each
        // comparison.
        this.ce = ce;
        this.comparable = comparable;
    }

    public BoxCE getCe() {
        return ce;
    }

    public Object getComparable() {
        return comparable;
    }
}
