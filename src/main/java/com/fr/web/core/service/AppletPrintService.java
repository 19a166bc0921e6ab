package com.fr.web.core.service;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of printing with the applet (op=fr_applet_print). It is not available yet, so every request is answered
 * with status 501.
 */
public class AppletPrintService implements Service {

    public String actionOP() {
        return "fr_applet_print";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED,
                "AppletPrintService: printing with the applet (op=" + op + ") is not available on this server");
    }
}
