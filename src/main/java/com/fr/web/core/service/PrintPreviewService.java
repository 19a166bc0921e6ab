package com.fr.web.core.service;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of the print preview of a report (op=fr_print_preview). It is not available yet, so
 * every request is answered with status 501.
 */
public class PrintPreviewService implements Service {

    public String actionOP() {
        return "fr_print_preview";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED,
                "PrintPreviewService: the print preview (op=" + op + ") is not available on this server");
    }
}
