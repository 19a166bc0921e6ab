package com.fr.web.core;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.generator.SheetPageGenerator;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.web.ToolBarManager;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.PageCellWriter;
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
     * The values of the page template of a report session: its session id, the servlet's URL,
     * the report's path as the title, and the first page of its first report as HTML (content)
     * with the number of its pages (totalPage); the report is cut by its paper, or is one page
     * when the session's actor does not page.
     */
    public static Map<String, Object> context4PageTpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        // Here the title stays the book path; only the pane context replaces it with the web
        // title.
        Map<String, Object> map = context4Session(req, sessionIDInfor);
        // Getting the page set executes the report if the session has not done so yet.
        PageSetProvider pageSet = firstReportPageSet(req, sessionIDInfor);
        Tag content = new Tag("div").cls("pageContentDIV");
        // With no pages the content is an empty div and totalPage is 0.
        if (pageSet.size() > 0) {
            // The page and the repository both use resolution 96; change them together.
            ReportPageProvider page = pageSet.getPage(0).deriveResolution(96);
            ReportRepositoryDeal repo = new ReportRepositoryDeal(req, sessionIDInfor, 96);
            // Only page 0 is written into the content.
            new HTMLOutlet(page, new PageCellWriter(repo, 0, page.getReportSettings(), false), repo).out(content);
        }
        map.put("content", content.toHtml());
        map.put("totalPage", Integer.valueOf(pageSet.size()));
        return map;
    }

    /**
     * The values common to the script templates of the panes of a report session: its session id
     * and the servlet's URL, with the report's web title as the title.
     */
    public static Map<String, Object> context4CommonPaneTpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        Map<String, Object> map = context4Session(req, sessionIDInfor);
        // Replaces the book path that context4Session put under title.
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

    private static Map<String, Object> context4Session(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sessionID", sessionIDInfor.getSessionID());
        map.put("servletURL", WebUtils.createServletURL(req));
        map.put("title", sessionIDInfor.getBookPath());
        return map;
    }

    private static PageSetProvider firstReportPageSet(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        ResultWorkBook book = sessionIDInfor.getResultBook();
        // No reports, or a first report that is not a ResultReport, gives the empty page set.
        Report report = book.getReportCount() > 0 ? book.getResultReport(0) : null;
        if (!(report instanceof ResultReport)) {
            return PageSetProvider.EMPTY_PAGE;
        }
        // An actor that does not page, on a cell report, gets the sheet's own page set instead of
        // pages cut by paper.
        if (!sessionIDInfor.getActor().isPageByPage(req) && report instanceof ResultECReport) {
            return new SheetPageGenerator((ResultECReport) report).generateReportPageSet();
        }
        // Otherwise the pages are cut by the report's paper setting.
        return ((ResultReport) report).generateReportPageSet(ReportUtils.getReportSettings(report).getPaperSetting());
    }
}
