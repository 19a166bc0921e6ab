package com.fr.web.request;

import javax.servlet.http.HttpServletRequest;

/**
 * The request that a reportlet makes its report for.
 */
public abstract class AbstractReportletRequest {

    private HttpServletRequest req;

    protected AbstractReportletRequest(HttpServletRequest req) {
        this.req = req;
    }

    /**
     * The reportlet request of the servlet's request.
     */
    public static AbstractReportletRequest getInstance(HttpServletRequest req) {
        // An empty anonymous subclass, since the class is abstract; each call makes a new wrapper.
        return new AbstractReportletRequest(req) {
        };
    }

    public HttpServletRequest getHttpServletRequest() {
        return req;
    }
}
