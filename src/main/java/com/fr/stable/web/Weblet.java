package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A unit of content that the report servlet shows, such as a report asked for by name.
 */
public interface Weblet {

    /**
     * Answers the request that asked for this weblet with its page.
     */
    void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
