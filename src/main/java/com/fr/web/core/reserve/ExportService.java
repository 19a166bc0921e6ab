package com.fr.web.core.reserve;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of exporting (op=fr_export). It is not available yet, so every request is answered
 * with status 501.
 */
public class ExportService implements Service {

    public String actionOP() {
        return "fr_export";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED,
                "ExportService: exporting (op=" + op + ") is not available on this server");
    }
}
