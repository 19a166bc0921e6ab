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
     * @return the request itself
     */
    HttpServletRequest getHttpServletRequest();

    /**
     * @return the calculator of the request, which keeps its session
     */
    CalculatorProvider getCalculator();
}
