package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a request that failed with the error's message.
 */
public interface ErrorHandler {

    /**
     * The message can be null, e.g. that of an exception made without one.
     */
    void error(HttpServletRequest req, HttpServletResponse res, String message) throws Exception;
}
