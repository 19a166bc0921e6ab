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
 * page when the session's actor does not page), answered as the page's JSON with its HTML. A request for no report session or no such page gets status 400.
 */
public class PageService implements Service {

    public String actionOP() {
        return "page_content";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        if (!(sessionIDInfor instanceof ReportSessionIDInfor)) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "PageService: no report session " + sessionID);
            return;
        }
        ResultWorkBook book = ((ReportSessionIDInfor) sessionIDInfor).getResultBook();
        int reportIndex = number(WebUtils.getHTTPRequestParameter(req, "reportIndex"), 0);
        int pn = number(WebUtils.getHTTPRequestParameter(req, "pn"), 1);
        Report report = reportIndex < book.getReportCount() ? book.getResultReport(reportIndex) : null;
        if (!(report instanceof ResultReport)) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "PageService: no report " + reportIndex);
            return;
        }
        Actor actor = ((ReportSessionIDInfor) sessionIDInfor).getActor();
        PageSetProvider pageSet = actor != null && !actor.isPageByPage(req) && report instanceof ResultECReport
                ? new SheetPageGenerator((ResultECReport) report).generateReportPageSet()
                : ((ResultReport) report).generateReportPageSet(ReportUtils.getReportSettings(report).getPaperSetting());
        if (pn < 1 || pn > pageSet.size()) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "PageService: no page " + pn + " of " + pageSet.size());
            return;
        }
        ReportPageProvider page = pageSet.getPage(pn - 1).deriveResolution(96);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(page.toJSONObject(new ReportRepositoryDeal(req, sessionIDInfor, 96)).toString());
        writer.flush();
        writer.close();
    }

    private static int number(String text, int defaultValue) {
        try {
            return text == null ? defaultValue : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
