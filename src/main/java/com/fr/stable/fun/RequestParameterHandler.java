package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;

/**
 * Looks a named parameter up in each of the places a request can carry it; every method returns
 * null when its place holds no such parameter.
 */
public interface RequestParameterHandler {

    Object getParameterFromRequest(HttpServletRequest req, String paraName);

    /**
     * Request attributes are set by server code during the request; the client does not send them,
     * unlike request parameters.
     */
    Object getParameterFromAttribute(HttpServletRequest req, String paraName);

    Object getParameterFromJSONParameters(HttpServletRequest req, String paraName);

    Object getParameterFromSession(HttpServletRequest req, String paraName);

    Object getParameterFromRequestInputStream(HttpServletRequest req, String paraName);
}
