package com.fr.report.core.cal;

import java.util.List;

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
     * A rectangle that covers nothing, to be widened by {@link #union} or {@link #unitAll}.
     */
    public static Rect initMinimum() {
        // Left and top start at MAX_VALUE, right and bottom at MIN_VALUE, so the first union takes
        // the other rectangle's bounds exactly. Until then right is below left, and right - left +
        // 1 overflows.
        return new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * Widens this rectangle so that it covers every rectangle of the list.
     *
     * @return this rectangle
     */
    public Rect unitAll(List rects) {
        // An empty list leaves the rectangle as it is.
        for (int i = 0; i < rects.size(); i++) {
            union((Rect) rects.get(i));
        }
        return this;
    }

    /**
     * Widens this rectangle so that it also covers the other one.
     *
     * @return this rectangle
     */
    public Rect union(Rect other) {
        // Also covers the gap between the two: Rect[0,0,1,1] with Rect[3,3,4,4] gives
        // Rect[0,0,4,4].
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
