package com.fr.web.core.service;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of refreshing charts automatically (op=fr_chart_auto_refresh). It is not part of this server, so every request is answered
 * with status 501.
 */
public class ChartAutoRefreshService implements Service {

    public String actionOP() {
        return "fr_chart_auto_refresh";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // Nothing of the request is read; every call, whatever its parameters or session, gets
        // this 501.
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED,
                "ChartAutoRefreshService: refreshing charts automatically (op=" + op + ") is not available on this server");
    }
}
