/*
 * Holds the four page margins as units; the constructor sets them once and the getters only read
 * them back, so a Margin never changes after it is made.
 */
package com.fr.base;

import com.fr.stable.unit.UNIT;

/**
 * The four margins of a page.
 */
public class Margin {

    private UNIT top;
    private UNIT left;
    private UNIT bottom;
    private UNIT right;

    /**
     * Arguments go in the order top, left, bottom, right.
     */
    public Margin(UNIT top, UNIT left, UNIT bottom, UNIT right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public UNIT getTop() {
        return top;
    }

    public UNIT getLeft() {
        return left;
    }

    public UNIT getBottom() {
        return bottom;
    }

    public UNIT getRight() {
        return right;
    }
}
