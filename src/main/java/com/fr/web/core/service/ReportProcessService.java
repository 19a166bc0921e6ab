package com.fr.web.core.service;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of the report processes (fill-in tasks passed between users) (op=fr_report_process).
 * It is not available on this server, so every request is answered with status 501.
 */
public class ReportProcessService implements Service {

    /**
     * The op name this service answers to in the request's op parameter.
     */
    public String actionOP() {
        return "fr_report_process";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // sendError commits the response; the op of the request is echoed in the message.
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED,
                "ReportProcessService: the report processes (fill-in tasks passed between users) (op=" + op + ") is not available on this server");
    }
}
