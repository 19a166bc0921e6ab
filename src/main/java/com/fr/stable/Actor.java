package com.fr.stable;

import com.fr.base.Formula;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.present.Present;
import com.fr.general.DeclareRecordType;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.block.PolyWorkSheetExecuter;
import com.fr.report.core.sheet.WorkBookExecuter;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.web.ToolBarManager;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.web.cache.ReportCache;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.ReportSessionIDInfor;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The way a report is executed and shown: page, view, write and the like. The calculation asks
 * the actor which result sheets, blocks and boxes to make and what to keep of the template; the
 * web side asks it for its panel, toolbars and page.
 */
public interface Actor {

    String description();

    /**
     * The name of the kind of view, under which the actor is registered (page, view, write...).
     */
    String panelType();

    boolean canCalculateOnDemand();

    boolean willPreCalculate();

    boolean canBeUseForSchedule();

    BoxFactory createBoxFactory();

    AbstractResECWorkSheet createResultECWorkSheet(SE se);

    ResultECBlock createResultECBlock();

    /**
     * Called when the calculation of the SE is over, to free what the result does not need.
     */
    void release(SE se);

    /**
     * Keeps the cells of a large result sheet out of memory, where the actor does so.
     */
    void cacheCellElement(AbstractResECWorkSheet sheet, int rowCount, int columnCount, boolean force);

    /**
     * Gives the result cell its own attribute made from the template's.
     */
    OptionalAttribute cloneOptionalAttribute(OptionalAttribute em);

    CellElementAttribute createHyperCellAttr();

    CellElementAttribute createCellGUIAttr();

    CellElementAttribute createWidgetAttr();

    /**
     * Gives the cell the present and the value the present made of its value.
     */
    void present(CellElement cur_ce, Present present, Object presentValue);

    /**
     * Whether formulas kept on write or analysis keep their relation to the cells.
     */
    boolean considerBuildRelation();

    void buildRelation(ExTool ex_tool, Calculator calculator, Formula cur_fa, Formula ori_fa, BoxCE box_ce);

    boolean isDynamicJavaScript();

    boolean supportPolyExecute();

    PolyWorkSheetExecuter createPolySequenceExecuter(PolyWorkSheet tpl, Map parameterMap, Actor actor);

    ResultChartBlock getChartBlock4Ploy(BaseChartPainter chartPainter);

    ResultWorkBook createResultBook(Map parameterMap);

    WorkBookExecuter createWorkBookExecuter(WorkBook wb, Map parameterMap);

    DeclareRecordType getRecordType();

    boolean shouldRecord();

    /**
     * Null where the actor keeps no cache, as AbstractActor does.
     */
    ReportCache createReportCache(TemplateWorkBook tpl, ReportEntry reportEntry, Map parameterMap, boolean willBuildNewCache);

    /**
     * The result of the template for the parameters, taken from the cache where the actor has one.
     * AbstractActor always calculates it anew.
     */
    ResultWorkBook getResultBookFromCacheIfNeed(TemplateWorkBook tpl, String tplPath, ReportCache reportCache, Map parameterMap);

    /**
     * Whether the request is shown one page at a time. AbstractActor always says no.
     */
    boolean isPageByPage(HttpServletRequest req);

    String mainJavaScriptPath();

    /**
     * The toolbars of the view, built for the session held in the repository.
     */
    ToolBarManager[] toolbarManagers(Repository repo);

    JSONObject panelConfig(Repository repo) throws JSONException;

    int getReportCountInRepo(Repository repository);

    /**
     * The index of the sheet the view shows, or -1 when it shows every sheet.
     */
    int calculateCurrentSheetIndex(Repository repository);

    /**
     * The values the page template is filled with. The result is what flushHtml gets as map4Tpl.
     */
    Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor);

    /**
     * Writes the page to the response, filled from the map that createContext4Tpl made.
     */
    void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> map4Tpl, ReportSessionIDInfor sessionIDInfor) throws IOException;

    JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws JSONException;
}
