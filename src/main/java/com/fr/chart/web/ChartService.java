package com.fr.chart.web;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The charts' own requests (op=chart): the page fetching the attributes of a chart it draws
 * itself (cmd=writer_out_html), at the address the chart painter gives it.
 */
public class ChartService implements Service {

    /**
     * One shared instance serves every request; the dispatcher chooses the action by the request's
     * cmd.
     */
    private static final ActionCMD[] ACTIONS = {new ChartWriteHtmlAction()};

    public String actionOP() {
        // Requests with op=chart are sent to this service.
        return "chart";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }
}
