package com.fr.web.core.service;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of the content of a page of a paged report (op=page_content). It is not available
 * yet, so every request is answered with status 501.
 */
public class PageService implements Service {

    public String actionOP() {
        return "page_content";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED,
                "PageService: the content of a page (op=" + op + ") is not available on this server");
    }
}
