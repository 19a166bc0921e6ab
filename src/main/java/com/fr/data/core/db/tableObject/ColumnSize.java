package com.fr.data.core.db.tableObject;

/**
 * The size of a column, as the dialects write it inside a type, e.g. the 255 of varchar(255); a
 * column may have no size.
 */
public class ColumnSize {

    private String size;

    /**
     * No size, for types that take none.
     */
    public ColumnSize() {
        // This is the same empty text that Column passes when a column has no size at all.
        this.size = "";
    }

    public ColumnSize(int size) {
        this.size = String.valueOf(size);
    }

    /**
     * @return the size as the dialects take it, an empty text when there is none
     */
    public String toString() {
        return size;
    }
}
