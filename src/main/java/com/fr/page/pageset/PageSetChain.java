/*
 * Joins several page sets into one numbered run of pages. getPage walks the sets, taking each
 * set's size off the index until the index falls inside one, and size adds up all the sets' sizes.
 * getChainPageInfo gives the index each set starts at. traverse4Export and release pass through to
 * every set in order.
 */
package com.fr.page.pageset;

import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The page sets of the reports of a workbook, read as one: page i is found in the set it falls in.
 */
public class PageSetChain implements PageSetChainProvider {

    private PageSetProvider[] pageSets;

    public PageSetChain() {
        this(new PageSetProvider[0]);
    }

    public PageSetChain(PageSetProvider[] pageSets) {
        this.pageSets = pageSets;
    }

    public ReportPageProvider getPage(int index) {
        for (int i = 0; i < pageSets.length; i++) {
            int size = pageSets[i].size();
            // Example: with sets of 3 and 5 pages, index 4 skips the first set (4 - 3 = 1) and
            // returns page 1 of the second.
            if (index < size) {
                return pageSets[i].getPage(index);
            }
            index -= size;
        }
        // By this point every set's size has been taken off index, so the message shows how far
        // past the end it was.
        throw new IndexOutOfBoundsException("No page " + index + " past the last set.");
    }

    public int size() {
        int size = 0;
        for (int i = 0; i < pageSets.length; i++) {
            size += pageSets[i].size();
        }
        return size;
    }

    public List<Integer> getChainPageInfo() {
        // Sets of 3, 0 and 5 pages give starts 0, 3 and 3; an empty set shares its start with the
        // next one.
        List<Integer> starts = new ArrayList<Integer>();
        int start = 0;
        for (int i = 0; i < pageSets.length; i++) {
            starts.add(Integer.valueOf(start));
            start += pageSets[i].size();
        }
        return starts;
    }

    public PageSetProvider traverse4Export() {
        PageSetProvider[] traversed = new PageSetProvider[pageSets.length];
        for (int i = 0; i < pageSets.length; i++) {
            traversed[i] = pageSets[i].traverse4Export();
        }
        return new PageSetChain(traversed);
    }

    public void release() {
        for (int i = 0; i < pageSets.length; i++) {
            pageSets[i].release();
        }
    }
}
