package com.fr.stable;

import com.fr.base.ConfigManager;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.base.TemplateUtils;
import com.fr.base.present.Present;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.general.LogConfig;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.block.PolyWorkSheetExecuter;
import com.fr.report.core.sheet.WorkBookExecuter;
import com.fr.report.report.WriteECReport;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebWrite;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.html.Tag;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ReportSession;
import com.fr.web.core.HTMLStreamWriter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.reportcase.WebWriteElementReportCase;
import com.fr.write.cal.WB;
import com.fr.write.core.WriteBoxFactory;
import com.fr.write.main.WriteRWorkBook;
import com.fr.write.web.chwriter.WriteCellWriter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填报的Actor: its results are WBs, whose cells take the values users fill in and whose formulas
 * are calculated again as they do.
 */
public class WriteActor extends AbstractActor {

    public String description() {
        return Inter.getLocText("M-Write_Preview");
    }

    public BoxFactory createBoxFactory() {
        return new WriteBoxFactory();
    }

    public AbstractResECWorkSheet createResultECWorkSheet(SE se) {
        return new WB(se);
    }

    /**
     * Nothing is released: appending and deleting rows and calculating formulas again work on
     * the executer the WB keeps.
     */
    public void release(SE se) {
    }

    public OptionalAttribute cloneOptionalAttribute(OptionalAttribute em) {
        return em.lightClone4Write();
    }

    public CellElementAttribute createHyperCellAttr() {
        return WriteCellElementAttribute.NAMEHYPERLINKGROUP;
    }

    public CellElementAttribute createCellGUIAttr() {
        return WriteCellElementAttribute.CELLGUIATTR;
    }

    public CellElementAttribute createWidgetAttr() {
        return WriteCellElementAttribute.WIDGET;
    }

    /**
     * The cell keeps its value, which is what is submitted, and shows what the present made of it.
     */
    public void present(CellElement cur_ce, Present present, Object presentValue) {
        ((DynamicAttrElem) cur_ce).setPresent(present);
        ((PresentValueElem) cur_ce).setPresentValue(presentValue);
    }

    public boolean considerBuildRelation() {
        return true;
    }

    /**
     * The formula is moved to the cell and keeps the relations to the cells it reads, so that it
     * is calculated again when they are filled in.
     */
    public void buildRelation(ExTool ex_tool, Calculator calculator, Formula cur_fa, Formula ori_fa, BoxCE b_ce) {
        // The cell's value becomes this ResultFormula, not a calculated value.
        ResultFormula tf = new ResultFormula(cur_fa);
        // Relations are recorded only while this flag is on, so it is set just around the
        // translation and cleared before the cell gets its value.
        ex_tool.setCreateRelation(true);
        // substring(1) drops the content's first character; an empty content throws
        // StringIndexOutOfBoundsException.
        String content = calculator.exStatement(ColumnRow.valueOf(b_ce.getColumn(), b_ce.getRow()), ori_fa.getContent().substring(1));
        tf.setTransferContent(content);
        ex_tool.setCreateRelation(false);
        b_ce.setValue(tf);
    }

    public boolean supportPolyExecute() {
        return false;
    }

    /**
     * Poly sheets are not filled in, so there is no executer for them.
     */
    public PolyWorkSheetExecuter createPolySequenceExecuter(PolyWorkSheet tpl, Map parameterMap, Actor actor) {
        // Null here goes with supportPolyExecute returning false.
        return null;
    }

    public ResultWorkBook createResultBook(Map parameterMap) {
        return new WriteRWorkBook(parameterMap);
    }

    public WorkBookExecuter createWorkBookExecuter(WorkBook workBook, Map parameterMap) {
        return new WorkBookExecuter(workBook, parameterMap);
    }

    public DeclareRecordType getRecordType() {
        return DeclareRecordType.EXECUTE_TYPE_WRITE;
    }

    public boolean shouldRecord() {
        return LogConfig.getLogConfig().isRecordExe4write();
    }

    public String panelType() {
        return "write";
    }

    public String mainJavaScriptPath() {
        return "/com/fr/write/web/js/write.js";
    }

    /**
     * The workbook's own fill-in toolbar, then the global one, then the default fill-in toolbar.
     */
    public ToolBarManager[] toolbarManagers(Repository repository) {
        ToolBarManager[] toolBar = ReportUtils.getToolBarFromWorkBook(((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repository)).getContextBook(), 1);
        // Null when neither the workbook nor the global settings give a toolbar; the default
        // fill-in toolbar alone is then used.
        if (toolBar == null) {
            toolBar = new ToolBarManager[]{ToolBarManager.createDefaultWriteToolBar()};
        }
        return toolBar;
    }

    public JSONObject panelConfig(Repository repository) throws JSONException {
        JSONObject jo = super.panelConfig(repository);
        ReportSession sessionIDInfor = (ReportSession) RepositoryHelper.getSessionIDInfor(repository);
        ReportWebAttr reportWebAttr = sessionIDInfor.getContextBook().getReportWebAttr();
        // The workbook's settings are kept only when they hold a fill-in setting; otherwise the
        // global ones are tried.
        if (reportWebAttr == null || reportWebAttr.getWebWrite() == null) {
            reportWebAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        }
        // The global settings may lack it too, and then no listeners are added.
        if (reportWebAttr != null && reportWebAttr.getWebWrite() != null) {
            WebWrite webWrite = reportWebAttr.getWebWrite();
            JSONArray ja = webWrite.createJSONListener(repository);
            // The key is left out, not set to null, when there are no listeners.
            if (ja != null) {
                jo.put("listeners", ja);
            }
        }
        return jo;
    }

    /**
     * The page shows the first sheet whole, on one page, its cells written by WriteCellWriter: a
     * cell with a widget carries the widget's configuration for the web client's editor.
     */
    public Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        Map<String, Object> map = ReportWebUtils.context4CommonPaneTpl(req, sessionIDInfor);
        Tag content = new Tag("div").cls("pageContentDIV");
        WriteWorkBook book = (WriteWorkBook) sessionIDInfor.getWorkBook2Show();
        // A book with no reports gives an empty content div, yet the page count stays 1.
        if (book.getReportCount() > 0) {
            ReportRepositoryDeal repo = new ReportRepositoryDeal(req, sessionIDInfor, 96);
            WriteECReport report = book.getWriteReport(0);
            WebWriteElementReportCase reportCase = new WebWriteElementReportCase(report, repo);
            // The rectangle starts at 0,0 and spans every column and row, so the whole sheet is
            // written in one clip.
            content.sub(HTMLStreamWriter.getInstance().clipReport2Html(reportCase,
                    new Rectangle(0, 0, reportCase.getColumnCount(), reportCase.getRowCount()), 0,
                    new WriteCellWriter(repo, 0, report), repo));
        }
        map.put("content", content.toHtml());
        // Always 1, since the whole sheet is on one page.
        map.put("totalPage", Integer.valueOf(1));
        return map;
    }

    /**
     * The page carries the actor's main script, filled in with the session's values.
     */
    public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> map4Tpl, ReportSessionIDInfor sessionIDInfor) throws IOException {
        // Rendered with every value already in the map, and put in before the super call so the
        // page can carry it.
        map4Tpl.put("script", TemplateUtils.renderTemplate(mainJavaScriptPath(), map4Tpl));
        super.flushHtml(req, res, map4Tpl, sessionIDInfor);
    }

    public JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws JSONException {
        // Fill-in gives the mobile client no web attributes.
        return null;
    }
}
