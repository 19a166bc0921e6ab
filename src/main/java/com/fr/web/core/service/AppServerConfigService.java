package com.fr.web.core.service;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of the application server's configuration (op=fr_app_server_config). It is not part of this server, so every request is answered
 * with status 501.
 */
public class AppServerConfigService implements Service {

    public String actionOP() {
        return "fr_app_server_config";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // Neither the parameters nor the session are read; every request, with any cmd, gets the
        // same 501 and message.
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED,
                "AppServerConfigService: the application server's configuration (op=" + op + ") is not available on this server");
    }
}
