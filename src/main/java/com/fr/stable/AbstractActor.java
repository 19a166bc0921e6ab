package com.fr.stable;

import com.fr.base.chart.BaseChartPainter;
import com.fr.base.present.Present;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.poly.PageECBlock;
import com.fr.report.web.ToolBarManager;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.cache.ReportCache;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.ReportSession;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What the actors share: the page kind of result blocks, presents that replace the value,
 * results calculated on every request, and the page template.
 */
public abstract class AbstractActor implements Actor {

    /**
     * Defaults: no on-demand calculation, calculation before showing, and no use for schedules.
     * Actors that differ override these.
     */
    public boolean canCalculateOnDemand() {
        return false;
    }

    public boolean willPreCalculate() {
        return true;
    }

    public boolean canBeUseForSchedule() {
        return false;
    }

    public ResultECBlock createResultECBlock() {
        return new PageECBlock();
    }

    /**
     * Empty by default, so the result sheet keeps all its cells in memory.
     */
    public void cacheCellElement(AbstractResECWorkSheet sheet, int rowCount, int columnCount, boolean force) {
    }

    /**
     * The cell shows what the present made of its value.
     */
    public void present(CellElement cur_ce, Present present, Object presentValue) {
        cur_ce.setValue(presentValue);
    }

    public boolean considerBuildRelation() {
        return false;
    }

    public boolean isDynamicJavaScript() {
        return true;
    }

    public ResultChartBlock getChartBlock4Ploy(BaseChartPainter chartPainter) {
        return new ResultChartBlock(chartPainter);
    }

    /**
     * Only actors whose results are cached make a cache.
     */
    public ReportCache createReportCache(TemplateWorkBook tpl, ReportEntry reportEntry, Map parameterMap, boolean willBuildNewCache) {
        return null;
    }

    /**
     * Having no cache, this calculates the template anew with this actor on every call.
     */
    public ResultWorkBook getResultBookFromCacheIfNeed(TemplateWorkBook tpl, String tplPath, ReportCache reportCache, Map parameterMap) {
        return tpl.execute(parameterMap, this);
    }

    /**
     * Called before a cached result of the template is used; the cache keeps its own times.
     */
    protected void updateCacheTime(TemplateWorkBook tpl) {
    }

    public boolean isPageByPage(HttpServletRequest req) {
        return false;
    }

    /**
     * The toolbars that the template sets for its kind of view; null when it sets none.
     */
    protected ToolBarManager[] getDefineToolBars(Repository repo) {
        // The repository's session info must be a ReportSessionIDInfor; any other kind throws
        // ClassCastException.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repo);
        return ReportUtils.getToolBarFromWorkBook(sessionIDInfor.getContextBook(), 0);
    }

    public JSONObject panelConfig(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        // Only the kind of view is put in here.
        jo.put("type", panelType());
        return jo;
    }

    public int getReportCountInRepo(Repository repository) {
        // The repository's session info must be a ReportSession, or the cast throws.
        return ((ReportSession) RepositoryHelper.getSessionIDInfor(repository)).getReportCount();
    }

    /**
     * -1: the view shows every sheet, not a single one.
     */
    public int calculateCurrentSheetIndex(Repository repository) {
        return -1;
    }

    public Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        return ReportWebUtils.context4PageTpl(req, sessionIDInfor);
    }

    public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> map4Tpl, ReportSessionIDInfor sessionIDInfor) throws IOException {
        // Writes the page template, filled from map4Tpl.
        WebUtils.writeOutTemplate("/com/fr/web/core/page.html", res, map4Tpl);
    }
}
