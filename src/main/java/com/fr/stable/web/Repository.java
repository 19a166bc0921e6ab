package com.fr.stable.web;

import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * What the lower layers know of the request they work for.
 */
public interface Repository {

    /**
     * @return the browser that sent the request
     */
    BrowserProvider getBrowser();

    /**
     * @return the kind of device that sent the request
     */
    Device getDevice();

    /**
     * @return the parameters that the report is executed with
     */
    Map getReportParameterMap();

    /**
     * @return the id of the session the page belongs to
     */
    String getSessionID();

    /**
     * @return the resolution, in dots per inch, the page's pictures are made at
     */
    int getResolution();

    /**
     * Keeps the object (such as a picture) for the page to fetch.
     *
     * @return the address the page fetches it by
     */
    String checkoutObject(Object source, String type);

    /**
     * @return the request itself
     */
    HttpServletRequest getHttpServletRequest();

    /**
     * @return the calculator of the request, which keeps its session
     */
    CalculatorProvider getCalculator();
}
