package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * One dimension of a location in a formula's cell reference: which box of a parent cell to take,
 * as "B1:2" (the second box of B1), "B1:+1" (the box after the current one) or "B1:-1" (the box
 * before it).
 */
public class LocationDim {

    /**
     * Op of an index taken as it is.
     */
    public static final int ABSOLUTE = 0;
    /**
     * Op of an index added to the current one.
     */
    public static final int ADD = 1;
    /**
     * Op of an index taken from the current one.
     */
    public static final int REDUCE = 2;

    private ColumnRow columnrow;
    private int op;
    /**
     * With ADD or REDUCE this is a distance from the current box. With ABSOLUTE it is the box's
     * place.
     */
    private int index;

    public LocationDim(ColumnRow columnrow, int op, int index) {
        this.columnrow = columnrow;
        this.op = op;
        this.index = index;
    }

    /**
     * The parent cell this dimension locates.
     */
    public ColumnRow getColumnrow() {
        return columnrow;
    }

    public int getOp() {
        return op;
    }

    public int getIndex() {
        return index;
    }

    public String toString() {
        // Any op other than ADD or REDUCE prints without a sign. ADD 1 on B1 gives B1:+1.
        String sign = op == ADD ? "+" : (op == REDUCE ? "-" : "");
        return columnrow + ":" + sign + index;
    }
}
