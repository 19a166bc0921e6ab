package com.fr.web.core.service;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.generator.SheetPageGenerator;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.stable.Actor;
import com.fr.stable.fun.Service;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of the content of a page of a paged report (op=page_content): page pn (from 1) of
 * report reportIndex (from 0) of the session's result, cut by the report's paper (or whole on one
 * page when the session's actor does not page), answered as the page's JSON with its HTML. A
 * request for no report session or no such page gets status 400.
 */
public class PageService implements Service {

    public String actionOP() {
        return "page_content";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        ReportPageProvider page = findPage(req, res, sessionID, "PageService");
        if (page == null) {
            return;
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The repository gets the same session and the same 96 dpi that findPage derived the page
        // at, so the HTML matches the page's sizes.
        writer.print(page.toJSONObject(new ReportRepositoryDeal(req, SessionDealWith.getSessionIDInfor(sessionID), 96))
                .toString());
        writer.flush();
        writer.close();
    }

    /**
     * The page the request asks for, at 96 dpi; null, the request answered with status 400 naming
     * the service, when there is no such page.
     */
    static ReportPageProvider findPage(HttpServletRequest req, HttpServletResponse res, String sessionID,
                                       String service) throws Exception {
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        // instanceof also rejects null, so a session id with no session lands here as well.
        if (!(sessionIDInfor instanceof ReportSessionIDInfor)) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, service + ": no report session " + sessionID);
            return null;
        }
        ResultWorkBook book = ((ReportSessionIDInfor) sessionIDInfor).getResultBook();
        // A missing or non-numeric parameter falls back to report 0 and page 1 rather than
        // failing.
        int reportIndex = number(WebUtils.getHTTPRequestParameter(req, "reportIndex"), 0);
        int pn = number(WebUtils.getHTTPRequestParameter(req, "pn"), 1);
        // An index at or past the report count gives null, which the instanceof below rejects.
        Report report = reportIndex < book.getReportCount() ? book.getResultReport(reportIndex) : null;
        if (!(report instanceof ResultReport)) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, service + ": no report " + reportIndex);
            return null;
        }
        Actor actor = ((ReportSessionIDInfor) sessionIDInfor).getActor();
        // Only a non-null actor that does not page turns a cell report into the page set of
        // SheetPageGenerator; a null actor pages by the paper setting.
        PageSetProvider pageSet = actor != null && !actor.isPageByPage(req) && report instanceof ResultECReport
                ? new SheetPageGenerator((ResultECReport) report).generateReportPageSet()
                : ((ResultReport) report).generateReportPageSet(ReportUtils.getReportSettings(report).getPaperSetting());
        // pn counts from 1: with 3 pages, pn 1 to 3 are valid and map to getPage(0) to getPage(2).
        if (pn < 1 || pn > pageSet.size()) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, service + ": no page " + pn + " of " + pageSet.size());
            return null;
        }
        return pageSet.getPage(pn - 1).deriveResolution(96);
    }

    /**
     * Blanks around the number are trimmed: " 2 " gives 2, while "2a" or "" gives the default.
     */
    private static int number(String text, int defaultValue) {
        try {
            return text == null ? defaultValue : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
