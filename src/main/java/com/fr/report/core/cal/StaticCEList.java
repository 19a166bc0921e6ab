package com.fr.report.core.cal;

/**
 * The boxes that the BEs of one template cell put at one place of the result, in order, with the
 * place (column, row) and the result rectangle (left, top, right, bottom) of the cell and its
 * descendants.
 */
public class StaticCEList {

    public int column;
    public int row;
    public int left;
    public int top;
    public int right;
    public int bottom;
    /**
     * Starts empty, never null, so the length can always be read.
     */
    public BoxCE[] ce_array = new BoxCE[0];

    public StaticCEList(int column, int row, int left, int top, int right, int bottom) {
        this.column = column;
        this.row = row;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Appends the boxes; a null array adds none.
     */
    public void push_ce_array(BoxCE[] boxes) {
        // A null or empty array returns early and keeps the array as it is.
        if (boxes == null || boxes.length == 0) {
            return;
        }
        // Each push copies into a new array, the old boxes first, then the new ones.
        BoxCE[] new_array = new BoxCE[ce_array.length + boxes.length];
        System.arraycopy(ce_array, 0, new_array, 0, ce_array.length);
        System.arraycopy(boxes, 0, new_array, ce_array.length, boxes.length);
        ce_array = new_array;
    }

    public String toString() {
        return "StaticCEList[" + column + "," + row + "](" + ce_array.length + ")";
    }
}
