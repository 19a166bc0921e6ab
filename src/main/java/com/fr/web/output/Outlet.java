package com.fr.web.output;

import com.fr.page.ClippedPage;

/**
 * Writes pages out in a form, such as HTML tags, each into the part given as its parent.
 */
public interface Outlet<T> {

    /**
     * Writes the cells and floating elements of the page into the parent; ids, when given, names
     * the page's element in the output.
     *
     * @return the part the page was written into
     */
    T clippedPageOutput(ClippedPage page, T parent, String ids) throws Exception;
}
