package com.fr.page;

import com.fr.page.pageset.ArrayPageSet;

/**
 * The printed pages of a report or a workbook, in order.
 */
public interface PageSetProvider {

    /**
     * The page set of nothing: no pages.
     */
    PageSetProvider EMPTY_PAGE = new ArrayPageSet(new ReportPageProvider[0]);

    /**
     * The page at the index, from 0.
     */
    ReportPageProvider getPage(int index);

    /**
     * getPage takes indexes 0 to size() - 1; the EMPTY_PAGE set has size 0.
     */
    int size();

    /**
     * The pages in the order an export writes them.
     */
    PageSetProvider traverse4Export();

    /**
     * Lets the pages go once they have been written.
     */
    void release();
}
