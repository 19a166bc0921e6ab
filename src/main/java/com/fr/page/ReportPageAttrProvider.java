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

    /**
     * Setting null freezes nothing; ReportPageAttr keeps the value as given.
     */
    void setFreezeColumnRow(ColumnRow freezeColumnRow);

    /**
     * The first and last rows repeated at the top of every page after the first; -1 when none.
     */
    int getRepeatHeaderRowFrom();

    /**
     * The last header row is included, as ReportPageAttr's setter takes it; -1 when none.
     */
    int getRepeatHeaderRowTo();

    /**
     * The first and last rows repeated at the bottom of every page before the last; -1 when none.
     */
    int getRepeatFooterRowFrom();

    /**
     * The last footer row is included too; -1 when none.
     */
    int getRepeatFooterRowTo();

    /**
     * Whether no paging attribute is set: no rows repeat and nothing is frozen.
     */
    boolean isUnUsed();
}
