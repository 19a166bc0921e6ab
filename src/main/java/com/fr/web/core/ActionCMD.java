package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An action of a service: the service hands it the requests whose cmd parameter is its
 * {@link #getCMD()}.
 */
public interface ActionCMD {

    /**
     * @return the value of the cmd parameter that this action answers
     */
    String getCMD();

    /**
     * Answers a request whose cmd is this action's.
     */
    void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
