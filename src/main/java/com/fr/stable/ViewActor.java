/*
 * Supplies the data-analysis view flavour of report execution: its factory methods return analysis
 * variants of box factories, EC blocks, work sheets, workbooks, executers and chart blocks, and
 * its web methods pick the toolbar, script path and listener config for the view panel. When a
 * computed sheet is released, the result tree is linked first. Each BoxCE is registered as a son
 * of its left and up parent cells. Then every BEB gets its BE indexes, its left and up lead BEBs,
 * its son BEBs and its parent BEBs. Lead resolution recurses over the genealogy and BEB grids held
 * by the SE, resolving parents before children and caching the result in each BEB, and all of this
 * runs before se.releaseSE(true).
 */
package com.fr.stable;

import com.fr.base.ConfigManager;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.general.LogConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.AbstractAnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.attribute.AnalyCellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BEB;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.FamilyMember;
import com.fr.report.core.cal.PE;
import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.block.PolyWorkSheetExecuter;
import com.fr.report.core.sheet.WorkBookExecuter;
import com.fr.report.poly.AnalyChartBlock;
import com.fr.report.poly.AnalyECBlock;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebView;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.view.cal.AnalyPolyWorkSheetExecuter;
import com.fr.view.cal.sheet.AnalyWorkBookExecuter;
import com.fr.view.core.AnalyBoxFactory;
import com.fr.view.core.cal.BE_ANALY;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ReportSession;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 浏览端Actor
 */
public class ViewActor extends AbstractActor {

    /**
     * The display name is looked up in the localized text resources under the data-analysis key
     * rather than fixed here.
     */
    public String description() {
        return Inter.getLocText("M-Data_Analysis");
    }

    public BoxFactory createBoxFactory() {
        return new AnalyBoxFactory();
    }

    /**
     * 创建结果ECblock.
     * @return 结果
     */
    @Override
    public ResultECBlock createResultECBlock() {
        return new AnalyECBlock();
    }

    /**
     * 创建ResultWorkSheet
     *
     * @param se SE
     * @return ResultworkSheet
     */
    public AbstractResECWorkSheet createResultECWorkSheet(SE se) {
        // The result sheet is built directly on the SE's 2D BEB grid, the same grid
        // initBEBWithActor later links up during release.
        return new AnalysisRWorkSheet(se.getBe_beb_2D());
    }

    /**
     * 分析对象复制，这时弱复制
     *
     * @param em em
     * @return em 复制结果*/
    public OptionalAttribute cloneOptionalAttribute(OptionalAttribute em) {
        return em.lightClone4Analy();
    }

    /**
     * CellElementAttribute
     *
     * @return Hyperlink Attr
     */
    public CellElementAttribute createHyperCellAttr() {
        // Like the GUI and widget variants below, this returns a shared constant of
        // AnalyCellElementAttribute rather than a new object, so callers get the same instance on
        // every call.
        return AnalyCellElementAttribute.NAMEHYPERLINKGROUP;
    }

    public CellElementAttribute createCellGUIAttr() {
        return AnalyCellElementAttribute.CELLGUIATTR;
    }

    

    /**
     * 服务器端的CellGUIAttr， 目前主要包含了Widget的属性
     *
     * @return CellElementAttribute
     */
    public CellElementAttribute createWidgetAttr() {
        return AnalyCellElementAttribute.WIDGET;
    }

    /**
     * 创建值关系表达式.
     *
     * @param ex_tool    表达式工具
     * @param calculator 算子
     * @param cur_fa     当前公式
     * @param ori_fa     模板中的公式
     * @param b_ce       关系表达式依赖的格子
     */
    @Override
    public void buildRelation(ExTool ex_tool, Calculator calculator, Formula cur_fa, Formula ori_fa, BoxCE b_ce) {
        // The result keeps the current formula and, once set below, the text rewritten from the
        // template formula.
        ResultFormula tf = new ResultFormula(cur_fa);
        //计算公式，根据calculator中保存的引用关系确定
        ex_tool.setCreateRelation(true);
        // The first character of the template content is dropped before evaluation, and the
        // position passed is the box's own column and row, so references are resolved relative to
        // this box.
        String content = calculator.exStatement(ColumnRow.valueOf(b_ce.getColumn(), b_ce.getRow()), ori_fa.getContent().substring(1));
        tf.setTransferContent(content);
        ex_tool.setCreateRelation(false);
        // The box then holds the ResultFormula in place of its previous value.
        b_ce.setValue(tf);
    }

    /**
     * 单元格运算前的预处理，针对不同情况进行了重载
     *
     * @param cur_ce    单元格
     * @param present   样式
     * @param presentValue 样式值
     */
    @Override
    public void present(CellElement cur_ce, Present present, Object presentValue) {
        ((DynamicAttrElem)cur_ce).setPresent(present);
        ((PresentValueElem) cur_ce).setPresentValue(presentValue);
    }

    @Override
    public PolyWorkSheetExecuter createPolySequenceExecuter(PolyWorkSheet tpl, Map parameterMap, Actor actor) {
        // Poly sheet templates run through the analysis executer, with the parameter map handed
        // over as given.
        return new AnalyPolyWorkSheetExecuter(tpl, parameterMap);

    }

    /**
     * The result workbook and the workbook executer are both the analysis variants, built from the
     * same parameter map.
     */
    public ResultWorkBook createResultBook(Map parameterMap) {
        return new AnalyRWorkBook(parameterMap);
    }

    public WorkBookExecuter createWorkBookExecuter(WorkBook workBook, Map parameterMap) {
        return new AnalyWorkBookExecuter(workBook, parameterMap);
    }

    /**
     * Executions by this actor are logged under the view record type, and only when the log
     * configuration enables recording for view executions.
     */
    public DeclareRecordType getRecordType() {
        return DeclareRecordType.EXECUTE_TYPE_VIEW;
    }

    public boolean shouldRecord() {
        return LogConfig.getLogConfig().isRecordExe4view();
    }

    public String panelType() {
        return "view";
    }

    /**
     * Together with panelType, this script path selects the view front end; the path is a
     * package-style resource location.
     */
    public String mainJavaScriptPath() {
        return "/com/fr/view/web/js/view.js";
    }

    /**
     * The toolbar is chosen in three steps: the toolbars stored in the session's context workbook,
     * then the global ReportWebAttr's WebView toolbars, and finally a single default view toolbar,
     * so the result is never null.
     */
    public ToolBarManager[] toolbarManagers(Repository repository) {
        // The session info behind the repository must be a ReportSessionIDInfor, or the cast
        // fails.
        ToolBarManager[] toolBar = ReportUtils.getToolBarFromWorkBook(((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repository)).getContextBook(), 2);
        if (toolBar == null) {
            // Global settings are consulted only when the workbook yields none; a missing
            // attribute or WebView leaves toolBar null for the fallback below.
            ReportWebAttr webAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
            if (webAttr != null) {
                WebView view = webAttr.getWebView();
                if (view != null) {
                    toolBar = view.getToolBarManagers();
                }
            }
        }
        if (toolBar == null) {
            // The fallback array always holds exactly one default view toolbar.
            toolBar = new ToolBarManager[]{ToolBarManager.createDefaultViewToolBar()};
        }
        return toolBar;
    }

    @Override
    public JSONObject panelConfig(Repository repository)  throws JSONException{
        // A "listeners" array is added to the parent's panel config. The workbook's own web
        // attribute is used when it has a WebView; otherwise the global ReportWebAttr is used,
        // even if the workbook has an attribute without a WebView.
        JSONObject jo = super.panelConfig(repository);
        // Here the session info must be a ReportSession, or the cast fails.
        ReportSession sessionIDInfor = (ReportSession) RepositoryHelper.getSessionIDInfor(repository);
        ReportWebAttr reportWebAttr = sessionIDInfor.getContextBook().getReportWebAttr();
        if (reportWebAttr == null || reportWebAttr.getWebView() == null) {
            reportWebAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        }
        if (reportWebAttr != null && reportWebAttr.getWebView() != null) {
            JSONArray ja = reportWebAttr.getWebView().createJSONListener(repository);
            // A null listener array leaves the key absent rather than storing null.
            if (ja != null) {
                jo.put("listeners", ja);
            }
        }
        return jo;
    }

    /**
     * 释放结果树占用资源
     *
     * @param se
     */
    @Override
    public void release(SE se) {
        // Order matters: boxes are linked to their parent cells and the BEB grid is wired up while
        // the SE still holds them, and only then is the SE released.
        initBoxCESons(se);

        initBEBWithActor(se);
        se.releaseSE(true);
    }

    /**
     * 将各格子登记为其左父格和上父格的子格子
     *
     * @param se
     */
    private void initBoxCESons(SE se) {

        SE.Box2DCase box2DCase = se.getBoxCase();
        BoxCE[][] boxCEs = box2DCase.getBoxs2D();
        int boxs2D_len = boxCEs.length;

        // The grid is indexed [row][col] and rows may differ in length, so each row's own length
        // bounds the inner loop.
        for (int row = 0; row < boxs2D_len; row++) {
            int boxs2D_row_len = boxCEs[row].length;
            for (int col = 0; col < boxs2D_row_len; col++) {
                BoxCE box_ce = boxCEs[row][col];
                // A box is handled only at the slot matching its own column and row, so a box that
                // occupies several slots is registered once per parent, not once per slot.
                if (box_ce == null || box_ce.getColumn() != col || box_ce.getRow() != row) {
                    continue;
                }
                // A box with both parents is added to each. The parents and the box are cast to
                // AbstractAnalyCellElement, so all of them must be of that type under this actor.
                PE left = box_ce.getLeftPE();
                PE up = box_ce.getUpPE();
                if (left != null) {
                    ((AbstractAnalyCellElement) left).addSonBoxCE((AbstractAnalyCellElement) box_ce);
                }
                if (up != null) {
                    ((AbstractAnalyCellElement) up).addSonBoxCE((AbstractAnalyCellElement) box_ce);
                }
            }
        }
    }

    /**
     * Visits every non-null BEB in the [row][col] grid and wires it for analysis in a fixed order:
     * BE indexes, lead BEBs, son BEBs, then left and up parent BEBs.
     */
    public void initBEBWithActor(SE se) {
        BEB[][] be_beb_2D = se.getBe_beb_2D();
        int len = be_beb_2D.length;
        for (int i = 0; i < len; i++) {
            int beb_len = be_beb_2D[i].length;
            for (int j = 0; j < beb_len; j++) {
                BEB beb = be_beb_2D[i][j];
                if (beb == null) {
                    continue;
                }
                BE[] bes = beb.get_be_array();
                if (bes != null) {
                    int bes_len = bes.length;
                    // Each BE learns its position in its BEB's array; for example, the third BE
                    // gets index 2.
                    for (int b = 0; b < bes_len; b++) {
                        ((BE_ANALY) (Object) bes[b]).setBebIndex(b);
                    }
                }
                // Leads are resolved recursively; a BEB already resolved while visiting another
                // cell's parents returns at once.
                resolveLeadBEB4Analysis(se, beb);

                //beb's sons
                CellElement cell = null;
                // The genealogy grid is indexed by the BEB's own row and column, the same layout
                // as be_beb_2D.
                FamilyMember fm = se.getGenealogy()[beb.getRowIndex()][beb.getColumnIndex()];
                if (fm.sons != null) {
                    int size = fm.sons.size();
                    // The son array has one slot per genealogy son, filled in the same order; a
                    // slot stays null if the son's position has no BEB.
                    beb.setSonBEBs(new BoxElementBox[size]);
                    for (int fsIdx = 0; fsIdx < size; fsIdx++) {
                        cell = fm.sons.get(fsIdx).current;
                        beb.getSonBEBs()[fsIdx] = be_beb_2D[cell.getRow()][cell.getColumn()];
                    }
                }
                // cell is only a scratch variable; dealUpAndLeft assigns it before use, so the
                // value left by the son loop does not matter.
                dealUpAndLeft(fm, cell, be_beb_2D, beb);

            }
        }
    }

    /**
     * Points the BEB at the BEBs of its left and up parent cells from the genealogy; a missing
     * parent leaves that link unset.
     */
    private void dealUpAndLeft(FamilyMember fm, CellElement cell, BEB[][] be_beb_2D, BEB beb) {
        //beb leftParBebs
        if (fm.leftParent != null) {
            cell = fm.leftParent.current;
            beb.setLeftParBEB(be_beb_2D[cell.getRow()][cell.getColumn()]);
        }
        //beb upParBebs
        if (fm.upParent != null) {
            cell = fm.upParent.current;
            beb.setUpParBEB(be_beb_2D[cell.getRow()][cell.getColumn()]);
        }

    }

    /**
     * 解析主控bebs
     *
     * @param se
     * @param beb beb
     */
    private void resolveLeadBEB4Analysis(SE se, BEB beb) {
        // The early return needs both leads set, and an error mark counts as set. A BEB with only
        // one lead set, such as the expanding-formula mark on the left, is resolved again.
        if (beb.getLeftLeadBEB() != null && beb.getUpLeadBEB() != null) return;//说明主控格子已解析过

        FamilyMember fm = se.getGenealogy()[beb.getRowIndex()][beb.getColumnIndex()];
        BEB left_beb = null;
        BEB[][] be_beb_2D = se.getBe_beb_2D();
        //向左找依赖的beb对象
        if (fm.leftParent != null) {
            // Parents are resolved first, so their leads are already set when this cell inherits
            // from them below.
            left_beb = be_beb_2D[fm.leftParent.current.getRow()][fm.leftParent.current.getColumn()];
            resolveLeadBEB4Analysis(se, left_beb);
        }
        //向上找沿赖的beb对象
        BEB up_beb = null;
        if (fm.upParent != null) {
            up_beb = be_beb_2D[fm.upParent.current.getRow()][fm.upParent.current.getColumn()];
            resolveLeadBEB4Analysis(se, up_beb);
        }
        //按各个格子的值来分析判定主控格子
        Object value = beb.getCellValue();
        boolean isN = false;
        if (value instanceof DSColumn) {
            DSColumn dscolumn = (DSColumn) value;
            RecordGrouper recordGrouper = dscolumn.getGrouper();
            // A DSColumn with a SummaryGrouper is treated like a plain cell: it takes its leads
            // from its parents in the isN block.
            if (recordGrouper instanceof SummaryGrouper) {
                isN = true;
            } else if (dscolumn.isReselect() || dscolumn.getParameters().length > 0) {//多对多关联和参数过滤的格子，作为主控格子
                beb.setLeftLeadBEB(beb);
                beb.setUpLeadBEB(beb);
            } else {
                //寻找与之相关的DSColumn
                List left_related_list = new ArrayList(), up_related_list = new ArrayList();
                // Collects matching DSColumn BEBs among all left and up ancestors, split into two
                // lists by expand direction.
                getRelatedBEB(se, beb, dscolumn, left_related_list, up_related_list);
                int left_size = left_related_list.size(), up_size = up_related_list.size();
                // More than one related cell in either direction is ambiguous, so both leads
                // become BEB_ERROR; for example, two matching ancestors placed in the left list
                // give left_size 2.
                if (left_size > 1 || up_size > 1) {
                    setErrorLeadBEB(beb);
                } else {
                    // At most one related BEB per direction remains here, and null is passed for a
                    // direction whose list is empty.
                    resolveRelateParBEB(se, beb, left_beb, up_beb, left_size > 0 ? (BEB) left_related_list.get(0) : null, up_size > 0 ? (BEB) up_related_list.get(0) : null);
                }
            }
        } else if (value instanceof Formula && beb.getLeftLeadBEB() == BoxElementBox.BEB_SELF_MARK_EXPAND_FORMULA) {
            // A formula cell with the expanding-formula mark leads itself in both directions. It
            // passes this on to sons that are neither DSColumns nor unmarked formulas: each such
            // son leads itself in whichever direction this cell is its parent.
            beb.setLeftLeadBEB(beb);
            beb.setUpLeadBEB(beb);
            if (fm.sons != null) {
                for (FamilyMember sonFM : fm.sons) {
                    BoxElementBox sonBEB = be_beb_2D[sonFM.current.getRow()][sonFM.current.getColumn()];
                    Object sonV = sonFM.current.getValue();
                    if ((sonV instanceof DSColumn) || (sonV instanceof Formula && sonBEB.getLeftLeadBEB() != BoxElementBox.BEB_SELF_MARK_EXPAND_FORMULA)) {
                        // Skipped sons get their leads on their own visit.
                        continue;
                    }
                    if (sonFM.leftParent == fm) {
                        sonBEB.setLeftLeadBEB(sonBEB);
                    }
                    if (sonFM.upParent == fm) {
                        sonBEB.setUpLeadBEB(sonBEB);
                    }
                }
            }
        } else {
            // Any other value, including an unmarked formula, inherits its leads from its parents.
            isN = true;
        }

        // The left lead comes from the left parent and the up lead from the up parent, with
        // clashes marked as errors. Example: a left-parent DSColumn with leads (L, U), where U is
        // not itself, gives this cell (L, U). If an up-parent DSColumn then leads left to some BEB
        // other than itself, the left lead becomes BEB_ERROR.
        if (isN) {
            if (left_beb != null) {
                value = left_beb.getCellValue();
                if (value instanceof DSColumn) {
                    beb.setLeftLeadBEB(left_beb.getLeftLeadBEB());
                    // A left parent that leads itself upward adds nothing to the up lead;
                    // otherwise its up lead is taken, unless one is already set, which is a clash.
                    if (left_beb.getUpLeadBEB() != left_beb) {
                        if (beb.getUpLeadBEB() == null) {
                            beb.setUpLeadBEB(left_beb.getUpLeadBEB());
                        } else {
                            beb.setUpLeadBEB(BoxElementBox.BEB_ERROR);
                        }
                    }
                } else {
                    // A non-DSColumn left parent makes this cell its own left lead, unless one was
                    // set earlier.
                    if (beb.getLeftLeadBEB() == null) {
                        beb.setLeftLeadBEB(beb);
                    }
                }
            } else {
                // With no left parent, the cell always leads itself leftward, replacing any
                // earlier value.
                beb.setLeftLeadBEB(beb);
            }

            // The up parent mirrors this: a DSColumn up parent fills whichever lead is still
            // empty. Where a lead is already set, it forces BEB_ERROR if the parent does not lead
            // itself in that direction.
            if (up_beb != null) {
                value = up_beb.getCellValue();
                if (value instanceof DSColumn) {
                    if (beb.getLeftLeadBEB() == null) {
                        beb.setLeftLeadBEB(up_beb.getLeftLeadBEB());
                    } else {
                        if (up_beb.getLeftLeadBEB() != up_beb) {
                            beb.setLeftLeadBEB(BoxElementBox.BEB_ERROR);
                        }
                    }
                    if (beb.getUpLeadBEB() == null) {
                        beb.setUpLeadBEB(up_beb.getUpLeadBEB());
                    } else {
                        if (up_beb.getUpLeadBEB() != up_beb) {
                            beb.setUpLeadBEB(BoxElementBox.BEB_ERROR);
                        }
                    }
                } else {
                    if (beb.getUpLeadBEB() == null) {
                        beb.setUpLeadBEB(beb);
                    }
                }
            } else {
                if (beb.getUpLeadBEB() == null) {
                    beb.setUpLeadBEB(beb);
                }
            }
        }
    }

    /**
     * 获取相关的包含DSColumn的Box
     *
     * @param se              se
     * @param beb             当前格子
     * @param dscolumn        DSColumn
     * @param left_relate_list 向左相关的boX
     * @param up_relate_list   向上相关的box
     */
    private void getRelatedBEB(SE se, BEB beb, DSColumn dscolumn, List left_relate_list, List up_relate_list) {
        // Walks every ancestor through both the left and the up parent by recursing through the
        // FamilyMember overload; the recursion ends at cells with no parents.
        FamilyMember fm = se.getGenealogy()[beb.getRowIndex()][beb.getColumnIndex()];
        BEB left_beb = null;

        //向左的父格子
        if (fm.leftParent != null) {
            getRelatedBEB(se, fm.leftParent, dscolumn, left_relate_list, up_relate_list);
        }

        //向上的父格子
        BEB up_beb = null;
        if (fm.upParent != null) {
            getRelatedBEB(se, fm.upParent, dscolumn, left_relate_list, up_relate_list);
        }

    }

    /**
     * 获取相关的包含DSColumn的Box
     *
     * @param se              se
     * @param fm              元素为cellElement
     * @param dscolumn        DSColumn
     * @param left_relate_list 向左放context的list
     * @param up_relate_list   向上方向放context的list
     */
    private void getRelatedBEB(SE se, FamilyMember fm, DSColumn dscolumn, List left_relate_list, List up_relate_list) {
        // Each ancestor's own value decides whether it is related, and the walk continues upward
        // from its BEB either way.
        Object value = fm.current.getValue();
        // The ancestor's BEB, not its cell, is what gets stored in the lists.
        BEB current_beb = se.getBe_beb_2D()[fm.current.getRow()][fm.current.getColumn()];
        if (value instanceof DSColumn) {
            dealDSColumn((DSColumn) value, fm, dscolumn, left_relate_list, up_relate_list, current_beb);
        }
        getRelatedBEB(se, current_beb, dscolumn, left_relate_list, up_relate_list);
    }

    /**
     * dealDSColumn
     *
     * @param dscn
     * @param fm             fm
     * @param dscolumn
     * @param left_relate_list
     * @param up_relate_list
     * @param current_beb      current_beb
     */
    private void dealDSColumn(DSColumn dscn, FamilyMember fm, DSColumn dscolumn, List left_relate_list, List up_relate_list, BEB current_beb) {
        // Only columns from the same data set count as related.
        if (!ComparatorUtils.equals(dscolumn.getDSName(), dscn.getDSName())) {
            return;
        }
        if (dscn.isReselect() || dscn.getParameters().length > 0) {//多对多联的格子作为主控格子
            // Such columns lead themselves in resolveLeadBEB4Analysis, so they are not collected
            // as related cells.
            return;
        }
        RecordGrouper recordGrouper = dscn.getGrouper();
        // Only a non-custom FunctionGrouper with divide mode 1 qualifies; any other grouper is
        // ignored.
        if (!(recordGrouper instanceof FunctionGrouper) || ((FunctionGrouper) recordGrouper).isCustom() || ((FunctionGrouper) recordGrouper).getDivideMode() != 1) {
            return;
        }
        CellExpandAttr attr = fm.current.getCellExpandAttr();
        // A cell without expand attributes is judged by a fresh CellExpandAttr's default
        // direction.
        attr = (attr == null) ? new CellExpandAttr() : attr;
        //按扩展方向放入对应的list，方向为2时不放入
        if (attr.getDirection() != 2) {
            // Direction 1 goes to the up list, and every other direction except 2 goes to the left
            // list.
            if (attr.getDirection() == 1) {
                up_relate_list.add(current_beb);
            } else {
                left_relate_list.add(current_beb);
            }
        }
    }

    /**
     * 错误的主控格子
     *
     * @param beb beb
     */
    private void setErrorLeadBEB(BEB beb) {
        // Both leads get the shared BEB_ERROR mark; since neither is null afterwards,
        // resolveLeadBEB4Analysis treats the BEB as resolved.
        beb.setUpLeadBEB(BoxElementBox.BEB_ERROR);
        beb.setLeftLeadBEB(BoxElementBox.BEB_ERROR);
    }

    private void dealLeftRelated(SE se, BEB beb, BEB left_par_beb, BEB up_par_beb, BEB left_related_beb, BEB up_related_beb, BoxElementBox[] l_leftAndUpLeadBebs, int[] leftAndUpParentSizeMarkers) {
        // Takes over the related left cell's leads via __lead_beb__. If that finds no inherited
        // lead in either slot, the related cell itself becomes the left-lead candidate.
        if (!__lead_beb__(se, beb, left_par_beb, left_related_beb, leftAndUpParentSizeMarkers, l_leftAndUpLeadBebs)) {
            return;
        }
        if (l_leftAndUpLeadBebs[0] == null && l_leftAndUpLeadBebs[1] == null) {
            l_leftAndUpLeadBebs[0] = left_related_beb;
            // Take a related cell that leads itself in both directions: it adds exactly one to the
            // left count, either through hasParent in __lead_beb__ if it has a left parent, or
            // here if it has none.
            if (!hasParent(se, left_related_beb, true)) {
                leftAndUpParentSizeMarkers[0]++;
            }
        }
    }

    private void dealUpRelated(SE se, BEB beb, BEB left_par_beb, BEB up_par_beb, BEB left_related_beb, BEB up_related_beb, BoxElementBox[] u_leftAndUpLeadBebs, int[] leftAndUpParentSizeMarkers) {


        // Mirror of dealLeftRelated for the up direction: the candidate goes into slot 1 and is
        // counted in the up counter.
        if (!__lead_beb__(se, beb, up_par_beb, up_related_beb, leftAndUpParentSizeMarkers, u_leftAndUpLeadBebs)) {
            return;
        }
        if (u_leftAndUpLeadBebs[0] == null && u_leftAndUpLeadBebs[1] == null) {
            u_leftAndUpLeadBebs[1] = up_related_beb;
            if (!hasParent(se, up_related_beb, false)) {
                leftAndUpParentSizeMarkers[1]++;
            }
        }

    }

    private void resolveRelateParBEB(SE se, BEB beb, BEB left_par_beb, BEB up_par_beb, BEB left_related_beb, BEB up_related_beb) {
        // Slot 0 of the counter array counts left-lead sources and slot 1 up-lead sources. The two
        // BoxElementBox arrays hold the lead candidates found through the left and the up related
        // cell. A direction without a related cell still counts its plain parent.
        int[] leftAndUpParentSizeMarkers = new int[2];
        BoxElementBox[] l_leftAndUpLeadBebs = new BoxElementBox[2];
        if (left_related_beb != null) {
            dealLeftRelated(se, beb, left_par_beb, up_par_beb, left_related_beb, up_related_beb, l_leftAndUpLeadBebs, leftAndUpParentSizeMarkers);
        } else {
            if (left_par_beb != null) {
                leftAndUpParentSizeMarkers[0]++;
            }
        }
        BoxElementBox[] u_leftAndUpLeadBebs = new BoxElementBox[2];
        if (up_related_beb != null) {
            dealUpRelated(se, beb, left_par_beb, up_par_beb, left_related_beb, up_related_beb, u_leftAndUpLeadBebs, leftAndUpParentSizeMarkers);
        } else {
            if (up_par_beb != null) {
                leftAndUpParentSizeMarkers[1]++;
            }
        }

        // Example: a left related cell that leads left to another BEB adds one to the left count,
        // and if it leads itself upward while having an up parent, it adds one to the up count.
        // With no up related cell but an up parent present, the up count becomes 2 and the cell is
        // marked as error.
        if (leftAndUpParentSizeMarkers[0] > 1 || leftAndUpParentSizeMarkers[1] > 1) {
            setErrorLeadBEB(beb);
            return;
        }
        //处理上左
        doLeftAndUpBeb(l_leftAndUpLeadBebs, u_leftAndUpLeadBebs, beb);
    }

    /**
     * Each slot of the left-related array wins over the same slot of the up-related array; for
     * example, l = {null, U} and u = {X, V} give up lead U and left lead X.
     */
    private void doLeftAndUpBeb(BoxElementBox[] l_leftAndUpLeadBebs, BoxElementBox[] u_leftAndUpLeadBebs, BEB beb) {
        //优先取左相关格子的主控格子，其次取上相关格子的，都没有时取自身
        if (l_leftAndUpLeadBebs[1] != null) {
            beb.setUpLeadBEB(l_leftAndUpLeadBebs[1]);
        } else if (u_leftAndUpLeadBebs[1] != null) {
            beb.setUpLeadBEB(u_leftAndUpLeadBebs[1]);
        } else {
            beb.setUpLeadBEB(beb);
        }
        if (l_leftAndUpLeadBebs[0] != null) {
            beb.setLeftLeadBEB(l_leftAndUpLeadBebs[0]);
        } else if (u_leftAndUpLeadBebs[0] != null) {
            beb.setLeftLeadBEB(u_leftAndUpLeadBebs[0]);
        } else {
            beb.setLeftLeadBEB(beb);
        }
    }

    /**
     * 针对主控格子进行判定处理
     *
     * @param se  se
     * @param beb beb
     * @param par_beb 父格子
     * @param related_beb 相关格子
     * @param leftAndUpParentSizeMarkers leftAndUpParentSizeMarkers
     * @param leftAndUpLeadBebs leftAndUpLeadBebs
     * @return 是否继续运算，出错时为false
     */
    private boolean __lead_beb__(SE se, BEB beb, BEB par_beb, BEB related_beb, int[] leftAndUpParentSizeMarkers, BoxElementBox[] leftAndUpLeadBebs) {
        // Reads the related cell's left lead, then its up lead. An inherited lead becomes a
        // candidate and is counted. A self lead counts only when the related cell has a parent in
        // that direction. An error lead marks beb as error and returns false.
        if (related_beb.getLeftLeadBEB() == BoxElementBox.BEB_ERROR) {
            setErrorLeadBEB(beb);
            return false;//退出
        }
        if (related_beb.getLeftLeadBEB() != related_beb) {
            leftAndUpLeadBebs[0] = related_beb.getLeftLeadBEB();
            leftAndUpParentSizeMarkers[0]++;//左父格个数加1
        } else {
            if (hasParent(se, related_beb, true)) {
                leftAndUpParentSizeMarkers[0]++;
            }
        }
        if (related_beb.getUpLeadBEB() == BoxElementBox.BEB_ERROR) {
            setErrorLeadBEB(beb);
            return false;
        }
        if (related_beb.getUpLeadBEB() != related_beb) {
            leftAndUpLeadBebs[1] = related_beb.getUpLeadBEB();
            leftAndUpParentSizeMarkers[1]++;
        } else {
            if (hasParent(se, related_beb, false)) {
                leftAndUpParentSizeMarkers[1]++;
            }
        }
        return true;

    }

    /**
     * 按方向判定某个格子是否有父格子
     *
     * @param se    se
     * @param beb   beb
     * @param left  左边或者上边
     * @return 相应方向上是否有父格子
     */
    private boolean hasParent(SE se, BEB beb, boolean left) {
        // Looks up the BEB's genealogy entry by its own row and column and tests the parent in the
        // requested direction.
        FamilyMember fm = se.getGenealogy()[beb.getRowIndex()][beb.getColumnIndex()];
        return checkUpAndLeft(left, fm);

    }

    /**
     * 检查相应方向的父格子是否存在
     *
     * @param left 为左
     * @param fm   fm
     * @return 如果相应方向的格子非空
     */
    private boolean checkUpAndLeft(boolean left, FamilyMember fm) {
        // true selects the left parent and false the up parent.
        return (left && fm.leftParent != null) || (!left && fm.upParent != null);
    }

    @Override
    public ResultChartBlock getChartBlock4Ploy(BaseChartPainter chartPainter) {
        return new AnalyChartBlock(chartPainter);
    }

    @Override
    public boolean supportPolyExecute() {
        return true;
    }

    @Override
    public Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor){
        // The page template context is built by ReportWebUtils from the request and the session
        // info.
        return ReportWebUtils.context4PageTpl(req,sessionIDInfor);
    }

    @Override
    public JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor)  throws JSONException{
        return null;
    }

	@Override
	public boolean considerBuildRelation() {
		// Reports that this actor builds relation formulas, in step with its buildRelation
		// override.
		return true;
	}
}
