package com.fr.stable;

import javax.servlet.http.HttpServletRequest;

/**
 * The paged view that shows the whole report on one page, with no page breaks.
 */
public class NOPBPPageActor extends PageActor {

    @Override
    public boolean isPageByPage(HttpServletRequest req) {
        // This is false for every request, so the report is never split into pages.
        return false;
    }
}
