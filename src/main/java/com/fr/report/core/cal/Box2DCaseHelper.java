package com.fr.report.core.cal;

import java.util.List;

/**
 * Reads and changes a sheet's grid of boxes along one direction of expansion: down the rows for
 * {@link #ROW_LEAD_HELPER}, across the columns for {@link #COL_LEAD_HELPER}. A position is given
 * by its index along the direction and its opposite index along the other one.
 */
public abstract class Box2DCaseHelper {

    /**
     * The helper of expansion down the rows: the index is the row, the opposite index the column.
     */
    public static final Box2DCaseHelper ROW_LEAD_HELPER = new Box2DCaseHelper() {
        // Which array of the grid is read, and which insertion is used, is all that differs
        // between the two helpers apart from index order.
        public int[] getOiUnits(SE.Box2DCase boxCase) {
            return boxCase.getOi_rows();
        }

        public void insertRowsOrColumns(SE.Box2DCase boxCase, List insert_info_list) {
            boxCase.insertRows(insert_info_list);
        }

        public BoxCE getBoxCEByPosition(BoxCE[][] boxs2D, int index, int oppositeIndex) {
            // The grid is held row first, as boxs2D[row][column].
            return boxs2D[index][oppositeIndex];
        }

        public void setBoxCEByPosition(BoxCE[][] boxs2D, int index, int oppositeIndex, BoxCE box) {
            boxs2D[index][oppositeIndex] = box;
        }
    };

    /**
     * The helper of expansion across the columns: the index is the column, the opposite index the
     * row.
     */
    public static final Box2DCaseHelper COL_LEAD_HELPER = new Box2DCaseHelper() {
        public int[] getOiUnits(SE.Box2DCase boxCase) {
            return boxCase.getOi_columns();
        }

        public void insertRowsOrColumns(SE.Box2DCase boxCase, List insert_info_list) {
            boxCase.insertColumns(insert_info_list);
        }

        public BoxCE getBoxCEByPosition(BoxCE[][] boxs2D, int index, int oppositeIndex) {
            // The grid stays row first, so column lead swaps the two indexes.
            return boxs2D[oppositeIndex][index];
        }

        public void setBoxCEByPosition(BoxCE[][] boxs2D, int index, int oppositeIndex, BoxCE box) {
            boxs2D[oppositeIndex][index] = box;
        }
    };

    /**
     * For each row (or column) of the grid, the template row (or column) it came from.
     */
    public abstract int[] getOiUnits(SE.Box2DCase boxCase);

    /**
     * Inserts rows (or columns) into the grid; each entry is {index to insert before, first
     * template unit copied, last template unit copied, number of copies}, in ascending order.
     */
    public abstract void insertRowsOrColumns(SE.Box2DCase boxCase, List insert_info_list);

    public abstract BoxCE getBoxCEByPosition(BoxCE[][] boxs2D, int index, int oppositeIndex);

    public abstract void setBoxCEByPosition(BoxCE[][] boxs2D, int index, int oppositeIndex, BoxCE box);
}
