package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Gives the handler that answers failed requests.
 */
public class ErrorHandlerHelper {

    /**
     * One shared stateless handler; every call returns this same instance.
     */
    private static final ErrorHandler DEFAULT_HANDLER = new ErrorHandler() {
        /**
         * Answers with status 500 and the message.
         */
        public void error(HttpServletRequest req, HttpServletResponse res, String message) throws Exception {
            // sendError needs a response not yet committed; otherwise it throws
            // IllegalStateException.
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message);
        }
    };

    private ErrorHandlerHelper() {
    }

    public static ErrorHandler getErrorHandler() {
        return DEFAULT_HANDLER;
    }
}
