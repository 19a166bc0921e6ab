package com.fr.web.core.service;

import com.fr.page.PageSetProvider;
import com.fr.page.PageXmlOperator;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of printing with the applet (op=fr_applet): the pages of the session's result, each
 * report cut by its paper. cmd=print gives the paper of every page, cmd=print_page the page of
 * number pn (from 1) whole, as PageXmlOperator writes them; cmd=printover is the applet's word
 * that it has printed. A request for no report session or no such page gets status 400.
 */
public class AppletPrintService implements Service {

    /**
     * The actions hold no fields, so one shared array serves every request at once.
     */
    private static final ActionCMD[] ACTIONS = new ActionCMD[]{
            new ActionCMD() {
                public String getCMD() {
                    return "print";
                }

                public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
                    // A null page set means the 400 has already been sent, so nothing more is
                    // written.
                    PageSetProvider pageSet = pageSet(res, sessionID);
                    if (pageSet != null) {
                        OutputStream out = res.getOutputStream();
                        new PageXmlOperator().xmlizable4SinglePage(pageSet, out);
                        // Closing the stream ends the response body; the dispatcher writes nothing
                        // after the action.
                        out.close();
                    }
                }
            },
            new ActionCMD() {
                public String getCMD() {
                    return "print_page";
                }

                public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
                    PageSetProvider pageSet = pageSet(res, sessionID);
                    if (pageSet == null) {
                        return;
                    }
                    // pn counts from 1, so pn=1 is getPage(0).
                    int pn = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "pn"));
                    // Only 1 to size() is allowed; e.g. with 3 pages, pn 0 or 4 gets 400 and no
                    // page is written.
                    if (pn < 1 || pn > pageSet.size()) {
                        res.sendError(HttpServletResponse.SC_BAD_REQUEST,
                                "AppletPrintService: no page " + pn + " of " + pageSet.size());
                        return;
                    }
                    OutputStream out = res.getOutputStream();
                    new PageXmlOperator().xmlizable4ReportPage(pageSet.getPage(pn - 1), out);
                    out.close();
                }
            },
            new ActionCMD() {
                public String getCMD() {
                    return "printover";
                }

                // Nothing is written: the request only signals that printing has ended, and the
                // response stays empty.
                public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) {
                }
            }
    };

    public String actionOP() {
        return "fr_applet";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }

    /**
     * The pages of the session's result; null, the request answered with status 400, when there
     * is no report session of the id.
     */
    private static PageSetProvider pageSet(HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        if (!(sessionIDInfor instanceof ReportSessionIDInfor)) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "AppletPrintService: no report session " + sessionID);
            return null;
        }
        // The page set is generated again on every call, so print and print_page each build their
        // own.
        return ((ReportSessionIDInfor) sessionIDInfor).getResultBook().generateReportPageSet(null);
    }
}
