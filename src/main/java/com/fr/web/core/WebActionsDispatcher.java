package com.fr.web.core;

import com.fr.general.ComparatorUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a request to the action of a service that its cmd parameter names.
 */
public class WebActionsDispatcher {

    private WebActionsDispatcher() {
    }

    /**
     * Runs the first of the actions whose command is the request's cmd; when none is, answers
     * with status 400 naming the cmd.
     */
    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID,
                                        ActionCMD[] actions) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        for (int i = 0; i < actions.length; i++) {
            // The first match wins, so an action later in the array with the same command is never
            // reached.
            if (ComparatorUtils.equals(cmd, actions[i].getCMD())) {
                actions[i].actionCMD(req, res, sessionID);
                return;
            }
        }
        // No action ran, so nothing has been written yet and the 400 can still be sent.
        res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown cmd: " + cmd);
    }
}
