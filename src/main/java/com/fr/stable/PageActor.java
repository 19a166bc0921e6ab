/*
 * Supplies the paged-preview behaviour that the report engine and web layer query through the
 * Actor hooks: it hands out page-specific result sheets, result books and executors, light clones
 * of optional attributes, and fixed page cell attributes. During execution, formulas are evaluated
 * to text instead of building cell relations. On the web side it decides whether to read a result
 * book from the report cache or to execute layered templates directly. It assembles the toolbar
 * and panel configuration, falling back from template settings to global settings, and writes the
 * page.html template, adding an XHTML doctype when the request or browser calls for it.
 */
package com.fr.stable;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.LogConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.cal.PagePolyWorkSheetExecuter;
import com.fr.page.cal.sheet.PageWorkBookExecuter;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.PageCellElementAttribute;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.block.PolyWorkSheetExecuter;
import com.fr.report.core.sheet.WorkBookExecuter;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.web.Browser;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.cache.ReportCache;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.ReportSession;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 分页预览的Actor.
 */

public class PageActor extends AbstractActor {

    public PageActor() {
    }

    @Override
    public String description() {
        return Inter.getLocText("M-Page_Preview");
    }

    @Override
    public boolean canCalculateOnDemand() {
        return true;
    }


    @Override
    public boolean willPreCalculate() {
        return false;
    }

    /**
     * 是否能用于定时计算
     * @return
     */
    @Override
    public boolean canBeUseForSchedule() {
        return true;
    }

    @Override
    public BoxFactory createBoxFactory() {
        return new BoxFactory();
    }

    /**
     * 分页执行的计算结果sheet是PageRWorkSheet.
     *
     * @return 结果sheet.
     */
    @Override
    public AbstractResECWorkSheet createResultECWorkSheet(SE se) {
        // A new empty sheet is returned on each call; the SE argument is not used.
        return new PageRWorkSheet();
    }

    /**
     * 释放模板数据, 分页时不能释放.
     * @param se SE实例.
     */
    @Override
    public void release(SE se) {
        se.releaseSE(false);
    }

    /**
     * 分页使用轻量clone.
     * @return OptionalAttribute的clone
     */
    @Override
    public OptionalAttribute cloneOptionalAttribute(OptionalAttribute em) {
        return em.lightClone4Page();
    }

    @Override
    public CellElementAttribute createHyperCellAttr() {
        // Returns a shared static PageCellElementAttribute constant, so every cell gets the same
        // instance.
        return PageCellElementAttribute.NAMEHYPERLINKGROUP;
    }

    @Override
    public CellElementAttribute createCellGUIAttr() {
        // Like the hyperlink attribute, this is one shared static constant rather than a new
        // object per cell.
        return PageCellElementAttribute.CELLGUIATTR;
    }


    @Override
    public CellElementAttribute createWidgetAttr() {
        //分页预览中没有控件格子
        return null;
    }

    @Override
    public boolean isDynamicJavaScript() {
        return false;
    }

    /**
     * 创建分页计算block的执行器
     * @return 执行器
     */
    @Override
    public PolyWorkSheetExecuter createPolySequenceExecuter(PolyWorkSheet tpl, Map parameterMap, Actor actor) {
        // The actor argument is ignored; the page executer is built from the template and
        // parameters only.
        return new PagePolyWorkSheetExecuter(tpl, parameterMap);
    }

    @Override
    public ResultWorkBook createResultBook(Map parameterMap) {
        return new PageRWorkBook(parameterMap);
    }

    @Override
    public WorkBookExecuter createWorkBookExecuter(WorkBook wb, Map parameterMap) {
        return new PageWorkBookExecuter(wb, parameterMap);
    }

    @Override
    public DeclareRecordType getRecordType() {
        return DeclareRecordType.EXECUTE_TYPE_PAGE;
    }

    @Override
    public boolean shouldRecord() {
        // Whether page executions are logged follows the global log configuration's page-execution
        // switch.
        return LogConfig.getLogConfig().isRecordExe4page();
    }

    @Override
    public void buildRelation(ExTool ex_tool,
                              Calculator calculator,
                              Formula cur_fa,
                              Formula ori_fa,
                              BoxCE box_ce) {
        //转成字符串再计算
        ResultFormula tf = new ResultFormula(cur_fa);
        // The statement is evaluated at the cell's column and row, and the first character of the
        // original content is dropped, so a content of =A1+1 is evaluated as A1+1.
        String content = calculator.exStatement(ColumnRow.valueOf(box_ce.getColumn(), box_ce.getRow()), ori_fa.getContent().substring(1));
        //先不要建立关联关系
        ex_tool.setCreateRelation(false);
        // The evaluated text is stored on a ResultFormula wrapping the current formula, and that
        // wrapper becomes the cell value instead of a plain result.
        tf.setTransferContent(content);
        box_ce.setValue(tf);
    }


    @Override
    public ReportCache createReportCache(TemplateWorkBook tpl, ReportEntry reportEntry,
                                         Map parameterMap, boolean willBuildNewCache) {
        // Zero is used when the template has no web attribute; otherwise the template's cache
        // validate time is passed to the entry with the parameters and the rebuild flag.
        long validateTime = 0;
        ReportWebAttr reportWebAttr = tpl.getReportWebAttr();
        if (reportWebAttr != null) {
            validateTime = reportWebAttr.getCacheValidateTime();
        }
        return reportEntry.getReportCache(parameterMap, validateTime, willBuildNewCache);
    }

    @Override
    public ResultWorkBook getResultBookFromCacheIfNeed(TemplateWorkBook tpl,
                                                       String tplPath,
                                                       ReportCache reportCache,
                                                       Map parameterMap) {
        // Layered templates bypass the cache; execution is bracketed by declareExecuteStart and a
        // declareExecuteEnd in finally, so the declaration is closed even when execute throws.
        if (ReportUtils.hasLayerReport4Template(tpl)) {
            String parameterMapString = FRLogger.createParamString(parameterMap);
            FRLogManager.declareExecuteStart(tplPath, parameterMapString, DeclareRecordType.EXECUTE_TYPE_PAGE);
            //层式报表不使用缓存, 直接执行
            try {
                // The result of executing the template with this actor is cast to PageWorkBook.
                PageWorkBook result = (PageWorkBook) tpl.execute(parameterMap, this);
                //耗时记为0.
                LogUtils.recordExecuteInfoWithCondition(tplPath, parameterMapString, 0, this, FRLogManager.getDeclareSQLContent());
                return result;

            } catch (Exception e) {
                // Any failure is rethrown wrapped by the log manager; the wrapper is unchecked,
                // since the method declares no exceptions.
                throw FRLogManager.createLogPackedException(e);
            } finally {
                FRLogManager.declareExecuteEnd();
            }
        } else {
            // Non-layered templates refresh the cache time first and then read the result book
            // from the supplied cache, so reportCache has to be non-null on this path.
            updateCacheTime(tpl);
            return reportCache.getResultWorkBook(tpl);
        }
    }

    @Override
    public boolean isPageByPage(HttpServletRequest req) {
        //参数__bypagesize__为false时不进行分页操作
        if ("false".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "__bypagesize__"))) {
            return false;
        }
        return true;
    }

    @Override
    public String panelType() {
        return "page";
    }

    @Override
    public String mainJavaScriptPath() {
        return "/com/fr/page/web/js/page.js";
    }

    @Override
    public ToolBarManager[] toolbarManagers(Repository repo) {
        // Lookup order is template-defined toolbars, then the global web page toolbars, then a
        // single default toolbar, so the result is never null.
        ToolBarManager[] toolBar = getDefineToolBars(repo);
        if (toolBar == null) {
            //获取全局定制的toolbar
            ReportWebAttr webAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
            if (webAttr != null) {
                WebPage page = webAttr.getWebPage();
                if (page != null) {
                    toolBar = page.getToolBarManagers();
                }
            }
        }
        if (toolBar == null) {
            toolBar = new ToolBarManager[]{ToolBarManager.createDefaultToolBar()};
        }
        return toolBar;
    }

    @Override
    public JSONObject panelConfig(Repository repo) throws JSONException {
        JSONObject jo = null;
        try {
            // If the base config throws, only the message is logged and jo stays null.
            jo = super.panelConfig(repo);
        } catch (JSONException e1) {
            FRContext.getLogger().error(e1.getMessage());
        }
        //模板未设置WebPage时使用全局设置
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repo);
        ReportWebAttr reportWebAttr = sessionIDInfor.getContextBook().getReportWebAttr();
        if (reportWebAttr == null || reportWebAttr.getWebPage() == null) {
            reportWebAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        }
        // Global settings may also be absent, in which case neither autoScale nor listeners are
        // added.
        if (reportWebAttr != null && reportWebAttr.getWebPage() != null) {
            WebPage webPage = reportWebAttr.getWebPage();
            //当报表块被嵌到iframe内时，报表块能自适应大小
            if (webPage.isAutoScaleWhenEmbeddedInIframe()) {
                jo.put("autoScale", true);
            }
            JSONArray ja = webPage.createJSONListener(repo);
            // The listeners key is set only when the web page produces a listener array; a failed
            // put is logged and the config is still returned.
            if (ja != null) {
                try {
                    jo.put("listeners", ja);
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage());
                }
            }
        }
        return jo;
    }

    @Override
    public int getReportCountInRepo(Repository repository) {
        // The count comes from the repository's session, which is cast to ReportSession.
        ReportSession reportSession = (ReportSession) RepositoryHelper.getSessionIDInfor(repository);
        return reportSession.getReportCount();
    }

    @Override
    public boolean supportPolyExecute() {
        return true;
    }

    @Override
    public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> map4Tpl, ReportSessionIDInfor sessionIDInfor) throws IOException{
        // The doctype entry goes into the template map before page.html is written, so the
        // template sees it only when needDocType agrees.
        if (needDocType(req)) {
            map4Tpl.put("DOCTYPE", "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
        }
        WebUtils.writeOutTemplate("/com/fr/web/core/page.html", res, map4Tpl);

    }

    protected boolean needDocType(HttpServletRequest req) {
        // An explicit __quirksie__ of true or false, in any case, decides directly; an absent or
        // other value falls through to browser detection, where the doctype is added exactly when
        // the resolved browser does not require an HTML type check.
        String quirks = WebUtils.getHTTPRequestParameter(req, "__quirksie__");
        if (quirks != null) {
            if (quirks.equalsIgnoreCase("true")) {
                return true;
            } else if (quirks.equalsIgnoreCase("false")) {
                return false;
            }
        }
        return !Browser.resolve(req).shouldCheckHTMLType();
    }

    @Override
    public JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws JSONException {
        // Paged preview provides no mobile web attribute configuration.
        return null;
    }
}
