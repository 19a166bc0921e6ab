package com.fr.web.core;

import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * What the web pages of reports are filled with.
 */
public class ReportWebUtils {

    private ReportWebUtils() {
    }

    /**
     * The values of the page template of a report session: its session id, the servlet's URL
     * and the report's path as the title.
     */
    public static Map<String, Object> context4PageTpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sessionID", sessionIDInfor.getSessionID());
        map.put("servletURL", WebUtils.createServletURL(req));
        map.put("title", sessionIDInfor.getBookPath());
        return map;
    }
}
