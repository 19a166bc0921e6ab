package com.fr.web.core.service;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The general service (op=fr_general). It is not part of this server, so every request is answered
 * with status 501.
 */
public class GeneralService implements Service {

    /**
     * The op name this service answers to in the request's op parameter.
     */
    public String actionOP() {
        return "fr_general";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // sendError commits the response, so nothing may be written after this line.
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED,
                "GeneralService: the general service (op=" + op + ") is not available on this server");
    }
}
