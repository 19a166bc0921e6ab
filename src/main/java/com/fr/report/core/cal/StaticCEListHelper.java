package com.fr.report.core.cal;

import java.util.Comparator;

/**
 * Reads and places lists of boxes along one direction of expansion: down the rows for
 * {@link #ROW_LEAD_HELPER}, across the columns for {@link #COL_LEAD_HELPER}.
 */
public abstract class StaticCEListHelper {

    /**
     * The helper of expansion down the rows.
     */
    public static final StaticCEListHelper ROW_LEAD_HELPER = new StaticCEListHelper() {
        public int getLeftOrTop(StaticCEList list) {
            return list.top;
        }

        public int getRightOrBottom(StaticCEList list) {
            return list.bottom;
        }

        // The row moves by the rows inserted before the list plus the box's distance, and the
        // column stays; row 5 with 2 inserted and distance 1 gives row 8.
        public int cc_box_row_by_staticcelist(StaticCEList list, int units_inserted, int distance) {
            return list.row + units_inserted + distance;
        }

        public int cc_box_column_by_staticcelist(StaticCEList list, int units_inserted, int distance) {
            return list.column;
        }

        // The place along the direction not expanded, used only to break ties in ordering.
        protected int getOpposite(StaticCEList list) {
            return list.column;
        }
    };

    /**
     * The helper of expansion across the columns.
     */
    public static final StaticCEListHelper COL_LEAD_HELPER = new StaticCEListHelper() {
        public int getLeftOrTop(StaticCEList list) {
            return list.left;
        }

        public int getRightOrBottom(StaticCEList list) {
            return list.right;
        }

        // The row stays and the column moves; column 4 with 3 inserted and distance 0 gives column
        // 7.
        public int cc_box_row_by_staticcelist(StaticCEList list, int units_inserted, int distance) {
            return list.row;
        }

        public int cc_box_column_by_staticcelist(StaticCEList list, int units_inserted, int distance) {
            return list.column + units_inserted + distance;
        }

        protected int getOpposite(StaticCEList list) {
            return list.row;
        }
    };

    /**
     * An instance field, so each helper's comparator calls that helper's own getLeftOrTop and
     * getOpposite. The subtraction needs row and column numbers far from the int limits.
     */
    private final Comparator genComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            StaticCEList l1 = (StaticCEList) o1;
            StaticCEList l2 = (StaticCEList) o2;
            int delta = getLeftOrTop(l1) - getLeftOrTop(l2);
            // Ties on the leading edge go by column for the row helper and by row for the column
            // helper, so lists with one top come left to right.
            return delta != 0 ? delta : getOpposite(l1) - getOpposite(l2);
        }
    };

    /**
     * The first row (or column) the list's cell and its descendants cover.
     */
    public abstract int getLeftOrTop(StaticCEList list);

    /**
     * The last row (or column) the list's cell and its descendants cover.
     */
    public abstract int getRightOrBottom(StaticCEList list);

    /**
     * The row of a box of the list, after units_inserted rows were inserted before the list and
     * the box was moved on by distance.
     */
    public abstract int cc_box_row_by_staticcelist(StaticCEList list, int units_inserted, int distance);

    /**
     * The column of a box of the list, after units_inserted columns were inserted before the list
     * and the box was moved on by distance.
     */
    public abstract int cc_box_column_by_staticcelist(StaticCEList list, int units_inserted, int distance);

    protected abstract int getOpposite(StaticCEList list);

    /**
     * Orders lists by the first row (or column) they cover, then by their place along the other
     * direction.
     */
    public Comparator getGenComparator() {
        return genComparator;
    }
}
