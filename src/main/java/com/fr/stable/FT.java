package com.fr.stable;

import java.io.Serializable;

/**
 * A range of rows or columns: from is the first index, to the index after the last.
 */
public class FT implements Serializable {

    public int from;
    public int to;

    /**
     * FT(2, 5) covers 2, 3 and 4, so the count is to - from.
     */
    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }
}
