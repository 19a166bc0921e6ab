package com.fr.web.core.service;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of sending mail from a widget (op=fr_email_widget). It is not part of this server, so every request is answered
 * with status 501.
 */
public class EmailWidgetService implements Service {

    public String actionOP() {
        return "fr_email_widget";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // Nothing of the request is read; every call, with any parameters or session, gets this
        // 501.
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED,
                "EmailWidgetService: sending mail from a widget (op=" + op + ") is not available on this server");
    }
}
