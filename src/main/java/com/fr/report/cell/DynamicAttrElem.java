package com.fr.report.cell;

import com.fr.base.present.Present;

/**
 * A calculated cell that keeps the present of its template cell, to show its value again later.
 */
public interface DynamicAttrElem {

    /**
     * Takes the present of the template cell this cell was calculated from.
     */
    void setPresent(Present present);
}
