package com.fr.web.reportlet;

import com.fr.report.module.EngineModuleFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * The creator of the weblets of reports, which the engine module registers: a request names its
 * template by the reportlet parameter.
 */
public class ReportletCreator implements WebletCreator {

    /**
     * Private constructor: the one instance is shared by every caller.
     */
    private static final ReportletCreator INSTANCE = new ReportletCreator();

    private ReportletCreator() {
    }

    public static ReportletCreator getInstance() {
        return INSTANCE;
    }

    /**
     * The reportlet that the registered generators make of the request's template path; null
     * when the request names no template.
     */
    public Weblet createWeblet(HttpServletRequest req) {
        String reportPath = WebUtils.getHTTPRequestParameter(req, "reportlet");
        // A null, empty or whitespace-only parameter gives no weblet; the generators are not asked
        // about such a path.
        if (StringUtils.isBlank(reportPath)) {
            return null;
        }
        return EngineModuleFactory.generateReportlet(reportPath);
    }
}
