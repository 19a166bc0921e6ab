package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A web service of the report server: it answers the requests whose op parameter is its
 * {@link #actionOP()}.
 */
public interface Service {

    /**
     * @return the value of the op parameter that this service answers
     */
    String actionOP();

    /**
     * Answers a request whose op is this service's.
     */
    void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception;
}
