package com.fr.web.core;

import com.fr.report.web.ToolBarManager;
import com.fr.stable.web.Repository;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.List;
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

    /**
     * The values common to the script templates of the panes of a report session: those of the
     * page template, with the report's web title as the title.
     */
    public static Map<String, Object> context4CommonPaneTpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        Map<String, Object> map = context4PageTpl(req, sessionIDInfor);
        map.put("title", sessionIDInfor.getWebTitle());
        return map;
    }

    /**
     * Adds to res the toolbars that the task of a report process brings to the toolbars given.
     * Report processes are not available on this server, so none is added.
     */
    public static void dealReportProcessToolbar(Repository repo, ToolBarManager[] toolbars, List<ToolBarManager> res,
                                                long taskId, long allTaskId) {
    }
}
