package com.fr.web.utils;

import com.fr.data.DataUtils;
import com.fr.stable.web.Device;
import com.fr.web.Browser;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helpers of the web layer for requests and responses.
 */
public class WebUtils {

    private WebUtils() {
    }

    /**
     * The parameter of the request, looked up as DataUtils.getHTTPRequestParameter does.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String paraName) {
        return DataUtils.getHTTPRequestParameter(req, paraName);
    }

    /**
     * @return the context path followed by the servlet mapping, e.g. "/app/ReportServer"
     */
    public static String createServletURL(HttpServletRequest req) {
        return DataUtils.createServletURL(req);
    }

    /**
     * @return the locale that the browser asks for, the server's when it asks for none
     */
    public static Locale getLocale(HttpServletRequest req) {
        return req.getLocale();
    }

    /**
     * @return MOBILE for a phone or tablet browser, PC otherwise
     */
    public static Device getDevice(HttpServletRequest req) {
        return Browser.resolve(req).isMobile() ? Device.MOBILE : Device.PC;
    }

    /**
     * A writer of the response in the server charset.
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        return DataUtils.createPrintWriter(res);
    }

    /**
     * Writes the template resource, filled from the map, to the response.
     */
    public static void writeOutTemplate(String resource, HttpServletResponse res, Map map) throws IOException {
        DataUtils.writeOutTemplate(resource, res, map);
    }

    /**
     * The address of the client: the first address of X-Forwarded-For when a proxy sent the
     * request, else the request's remote address.
     */
    public static String getIpAddr(HttpServletRequest req) {
        String forwarded = req.getHeader("X-Forwarded-For");
        // A header that is all blanks, or is "unknown" in any case, counts as absent.
        if (forwarded != null && forwarded.trim().length() > 0 && !"unknown".equalsIgnoreCase(forwarded.trim())) {
            // Only the first entry is used, trimmed: a header "a, b" gives "a".
            return forwarded.split(",")[0].trim();
        }
        return req.getRemoteAddr();
    }

    /**
     * The parameters the request brings for the session, as {@link #parameters4SessionIDInfor}.
     */
    public static Map parameters4SessionIDInforContainMPCache(HttpServletRequest req) {
        // Each call builds a new map.
        return parameters4SessionIDInfor(req);
    }

    /**
     * The parameters the request brings for the session: every request parameter but the ones
     * that route it (op, cmd, sessionID), each by its first value.
     */
    public static Map parameters4SessionIDInfor(HttpServletRequest req) {
        Map map = new HashMap();
        Enumeration names = req.getParameterNames();
        // A null enumeration gives an empty map.
        while (names != null && names.hasMoreElements()) {
            String name = (String) names.nextElement();
            // Names are compared ignoring case, so "OP" or "SessionId" are left out too.
            if (!"op".equalsIgnoreCase(name) && !"cmd".equalsIgnoreCase(name) && !"sessionID".equalsIgnoreCase(name)) {
                // getParameter gives only the first value of a repeated parameter.
                map.put(name, req.getParameter(name));
            }
        }
        return map;
    }
}
