package com.fr.web.core.service;

import com.fr.chart.web.ChartWriteHtmlAction;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The charts of a report's session (op=fr_report_chart), by cmd: writer_out_html gives the
 * attributes that the page draws a chart with.
 */
public class ReportRelateChartService implements Service {

    /**
     * Only writer_out_html is served; the dispatcher picks the action by the request's cmd.
     */
    private static final ActionCMD[] ACTIONS = new ActionCMD[]{
            new ChartWriteHtmlAction()
    };

    public String actionOP() {
        return "fr_report_chart";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }
}
