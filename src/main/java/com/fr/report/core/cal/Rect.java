package com.fr.report.core.cal;

/**
 * A rectangle of cells given by its first and last column (left, right) and its first and last
 * row (top, bottom), all included.
 */
public class Rect {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Widens this rectangle so that it also covers the other one.
     *
     * @return this rectangle
     */
    public Rect union(Rect other) {
        left = Math.min(left, other.left);
        top = Math.min(top, other.top);
        right = Math.max(right, other.right);
        bottom = Math.max(bottom, other.bottom);
        return this;
    }

    public String toString() {
        return "Rect[" + left + "," + top + "," + right + "," + bottom + "]";
    }
}
