package com.fr.page;

import java.util.List;

/**
 * Page sets of several reports, one after the other.
 */
public interface PageSetChainProvider extends PageSetProvider {

    /**
     * The index of the first page of each report's pages.
     */
    List<Integer> getChainPageInfo();
}
