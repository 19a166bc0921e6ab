package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;

/**
 * A cell of a fill-in report: besides its value, the value it had before the user filled it in
 * (its original value), and whether a fill-in deleted or inserted it.
 */
public interface WriteCellElement extends ResultCellElement {

    /**
     * The value before the fill-in: a value, or Constants.INIT_NULL when it never had one.
     */
    Object getOriValue();

    /**
     * Pass Constants.INIT_NULL, not null, for a cell that never had a value.
     */
    void setOriValue(Object oriValue);

    /**
     * Takes the current value as the original one, as after a submission.
     */
    void resetOriValue();

    /**
     * Marks the cell as inserted by a fill-in (or not).
     */
    void setNewInsert(boolean newInsert);

    /**
     * Whether a fill-in deleted the cell's row or column.
     */
    boolean isDel();

    /**
     * Whether the row or the column was deleted is kept apart, through setColDel.
     */
    void setDel(boolean del);

    /**
     * Whether the deletion was of the cell's column rather than its row.
     */
    boolean isColDel();

    void setColDel(boolean colDel);

    /**
     * How the cell's value is shown, null when as it is.
     */
    Present getPresent();

    /**
     * The widget users fill the cell in with; null for none.
     */
    Widget getWidget();
}
