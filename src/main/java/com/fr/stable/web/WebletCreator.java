package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes the weblets, the units of content that the report servlet shows; each module registers
 * its creators when it starts.
 */
public interface WebletCreator {

    /**
     * The weblet that the request asks for; null when it asks for none of this creator's kind.
     */
    Weblet createWeblet(HttpServletRequest req) throws Exception;
}
