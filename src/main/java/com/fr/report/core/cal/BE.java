package com.fr.report.core.cal;

/**
 * A body element: one expansion of a template cell while a sheet is calculated, adopted by a left
 * and an up parent, with a slot for each of the template cell's child cells.
 */
public class BE implements PE {

    public PE left;
    public PE up;
    public BE[] sons;

    public BE(PE left, PE up) {
        this.left = left;
        this.up = up;
    }

    public PE getLeftPE() {
        return left;
    }

    public PE getUpPE() {
        return up;
    }
}
