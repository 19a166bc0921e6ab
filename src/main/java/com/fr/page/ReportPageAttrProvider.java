package com.fr.page;

import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLable;

/**
 * The paging attributes of a report, such as the rows and columns repeated on every page.
 */
public interface ReportPageAttrProvider extends XMLable {

    /**
     * The first cell that scrolls: the rows above it and the columns left of it stay in view.
     * Null when nothing is frozen.
     */
    ColumnRow getFreezeColumnRow();

    void setFreezeColumnRow(ColumnRow freezeColumnRow);
}
