package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.main.TemplateWorkBook;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A report asked for by its template path. Shown, it opens a session on its workbook, executed by
 * the actor of the request's op (page when the request has none), and the actor writes the page.
 */
public abstract class Reportlet implements Weblet {

    private String reportPath;

    protected Reportlet(String reportPath) {
        this.reportPath = reportPath;
    }

    public String getReportPath() {
        return reportPath;
    }

    /**
     * The workbook of the report.
     *
     * @throws Exception if it cannot be made, e.g. its template does not exist
     */
    public abstract TemplateWorkBook createReport(AbstractReportletRequest reportletRequest) throws Exception;

    /**
     * Opens the session of the report and writes its page. A report that cannot be made is
     * answered by the error handler; an op that names no actor, with status 400.
     */
    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        // No op means the page actor; a given op must name a registered actor.
        Actor actor = ActorFactory.getActor(StringUtils.isBlank(op) ? "page" : op);
        if (actor == null) {
            // Answered before the template is made, so an unknown op opens no session.
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown op: " + op);
            return;
        }
        TemplateWorkBook book;
        try {
            book = createReport(AbstractReportletRequest.getInstance(req));
        } catch (Exception e) {
            // Logged and answered by the error handler; no session is opened.
            FRContext.getLogger().error(e.getMessage(), e);
            ErrorHandlerHelper.getErrorHandler().error(req, res, e.getMessage());
            return;
        }
        // The result is passed as null, so the template is executed when first asked for, not
        // here.
        ReportSessionIDInfor sessionIDInfor = new ReportSessionIDInfor(req.getRemoteAddr(),
                WebUtils.parameters4SessionIDInfor(req), book, null, reportPath, actor,
                AuthenticationFactory.exAuth4CommonAccess(req));
        // Kept before the page is written, so later requests carrying this session id find it.
        SessionDealWith.addSessionIDInfor(sessionIDInfor);
        Map<String, Object> map4Tpl = actor.createContext4Tpl(req, sessionIDInfor);
        actor.flushHtml(req, res, map4Tpl, sessionIDInfor);
    }
}
