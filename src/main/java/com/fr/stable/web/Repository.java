package com.fr.stable.web;

import java.util.Map;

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
}
