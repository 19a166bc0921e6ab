package com.fr.page.pageset;

import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;

import java.util.List;

/**
 * Pages held in an array.
 */
public class ArrayPageSet implements PageSetProvider {

    private ReportPageProvider[] pages;

    /**
     * Keeps the given array itself, so later writes to it show in this set.
     */
    public ArrayPageSet(ReportPageProvider[] pages) {
        this.pages = pages;
    }

    public ArrayPageSet(List pages) {
        this((ReportPageProvider[]) pages.toArray(new ReportPageProvider[pages.size()]));
    }

    /**
     * An index out of range throws ArrayIndexOutOfBoundsException.
     */
    public ReportPageProvider getPage(int index) {
        return pages[index];
    }

    public int size() {
        return pages.length;
    }

    /**
     * The pages are all made already, so they are written as they are.
     */
    public PageSetProvider traverse4Export() {
        return this;
    }

    /**
     * Holds nothing to let go of.
     */
    public void release() {
    }
}
