/*
 * Recalculates formula cells in a result worksheet after one cell gets a new value or formula,
 * following dependency edges that can cross sheets of the same book. Each sheet keeps a relation
 * map from ColumnRow to FormulaRelation: "depend" edges point from a formula cell to the cells it
 * reads, and "link" edges point the other way. Evaluating a new formula through
 * RecalRelationNameSpace records both kinds of edge. Recalculation first walks link edges to
 * collect every affected cell and sets its result to null, which marks it stale. It then evaluates
 * those cells, and ReCalculateNameSpace lazily computes any stale cell a formula reads, using a
 * shared list of cells under evaluation to detect cycles.
 */
package com.fr.report.worksheet;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.main.FineBook;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.cal.ExecutedReportNameSpaceUtils;
import com.fr.report.core.cal.FormulaRelation;
import com.fr.report.core.cal.RelationElem;
import com.fr.report.core.cal.SE;
import com.fr.report.report.ECReport;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.DeathCycleException;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.xml.FRFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 结果模板不再体现为单纯的重算对象。此类具备计算能力
 * 这里的计算只是结果模板中公式等的计算
 */
public abstract class CalculatableResWorkSheet extends AbstractResECWorkSheet implements CalculatableReport {

    public CalculatableResWorkSheet() {
    }

    /**
     * A null ColumnRow gives null, and so does a cell with no entry in this sheet's relation map.
     */
    public FormulaRelation getFormulaRelation(ColumnRow cr) {
        if(cr==null)
            return null;
        return (FormulaRelation) getRelationMap().get(cr);
    }

    protected abstract Map getRelationMap();

    protected abstract int getCurrentSheetIndex();

    protected abstract int getReportIndexBySheetName(String sheetName);

    protected abstract void dealWithValue4Recal(CellElement ce);

    //for the se
    public abstract SE getSE();

    /**
     * 结果模板的计算不同于报表的计算。因为它有初值公式。
     * 给单元格设置新值，并重算所有受其影响的公式单元格。
     *
     * @param cr           当前单元格的ColumnRow
     * @param newValue     新值
     * @param parameterMap 参数
     * @return 返回计算产生影响的单元格结果
     * @throws Exception 异常
     */
    public List recalculateCertainCell(ColumnRow cr, Object newValue, Map parameterMap) throws Exception {
        CellElement ce = getCellElement(cr.getColumn(), cr.getRow()); //取当前的单元格
        FormulaRelation fr = getFormulaRelation(cr);//找到单元格的公式关系
        int cur_sheet_index = getCurrentSheetIndex();

        // A missing cell returns null, not an empty list, so callers must handle null.
        if (ce == null) {
            return null;
        }
        if (ce.getValue() instanceof ResultFormula) {
            ResultFormula oldFM = (ResultFormula) ce.getValue();
            if (newValue instanceof Formula) {
                // Returning null here skips both the clearing of dependency edges and any
                // recalculation.
                if (cellFormulaNotChange(oldFM, (Formula) newValue)) { //公式本身没变化，就不用重新更新关联关系了。
                    return null;
                }
            }
            //老的关联关系就没用了。
            refreshDependRelation(ce, fr, cur_sheet_index);
        }

        Calculator cal = Calculator.createCalculator();
        cal.setAttribute(FineBook.class, getBook());
        cal.setAttribute(TableDataSource.class, getBook());
        cal.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        List executing_cc_list = new ArrayList();
        // The executing list is shared between this namespace, dealWithNewValue and makeCellList.
        // A chain that returns to a cell already being evaluated therefore throws
        // DeathCycleException.
        ReCalculateNameSpace rcns = new ReCalculateNameSpace(cur_sheet_index, executing_cc_list);
        cal.pushNameSpace(rcns);

        // fv is true only when newValue is a Formula, and it decides whether the edited cell
        // itself appears in the returned list.
        boolean fv = dealWithNewValue(ce, newValue, cur_sheet_index, cr, cal, executing_cc_list);
        List reList = makeCellList(fr, ce, executing_cc_list, cal, fv, cur_sheet_index, rcns);
        return reList;
    }

    /**
     * An old formula is compared by its transferred content, and so is a new ResultFormula. Any
     * other Formula is compared by its raw content, so equal text means the same formula.
     */
    private boolean cellFormulaNotChange(ResultFormula oldFM, Formula newValue) {
        if (newValue instanceof ResultFormula) { //如果都是ResultFormula的话，则用transfer的来比
            return ComparatorUtils.equals(oldFM.getTransferContent(), ((ResultFormula) newValue).getTransferContent());
        } else { //否则直接用content比了
            return ComparatorUtils.equals(oldFM.getTransferContent(), newValue.getContent());
        }
    }

    /**
     * 单元格的值变化后，重算所有受其影响的公式单元格。
     *
     * @param cr           当前单元格的ColumnRow
     * @param paramterMap  参数
     * @return 返回计算产生影响的单元格结果
     * @throws Exception 异常
     */
    public List fireCellValueChange(ColumnRow cr, Map paramterMap) throws Exception {
        CellElement ce = getCellElement(cr.getColumn(), cr.getRow()); //取当前的单元格
        FormulaRelation fr = getFormulaRelation(cr);//找到单元格的公式关系
        int cur_sheet_index = getCurrentSheetIndex();
        boolean fv = false;

        Calculator cal = Calculator.createCalculator();
        cal.setAttribute(FineBook.class, getBook());
        cal.setAttribute(TableDataSource.class, getBook());
        cal.pushNameSpace(ParameterMapNameSpace.create(paramterMap));
        List executing_cc_list = new ArrayList();
        ReCalculateNameSpace rcns = new ReCalculateNameSpace(cur_sheet_index, executing_cc_list);
        cal.pushNameSpace(rcns);

        // fv stays false, so the returned list holds only the dependents of the cell. The loop's
        // cycle list is a fresh list, separate from the one held by rcns.
        return makeCellList(fr, ce, new ArrayList(), cal, fv, cur_sheet_index, rcns);
    }

    /**
     * 清除老的关联关系
     *
     * @param ce              CellElement
     * @param fr              FormulaRelation
     * @param cur_sheet_index int
     */
    private void refreshDependRelation(CellElement ce, FormulaRelation fr, int cur_sheet_index) {
        // Each depend edge A to B has a mirror link edge B to A in B's sheet. For every cell this
        // one read, this cell is removed from that cell's link set, and then this cell's own
        // depend set is emptied.
        if (fr != null) {
            Set dependList = fr.getDependRelation();
            if (dependList != null) {
                RelationElem re = new RelationElem(cur_sheet_index, ce);
                for (Iterator it = dependList.iterator(); it.hasNext();) {
                    RelationElem bre = (RelationElem) it.next();
                    WriteECReport report = (WriteECReport) getBook().getReport(bre.getSheetIndex());
                    FormulaRelation bfr = report.getFormulaRelation(ColumnRow.valueOf(bre.getCell().getColumn(), bre.getCell().getRow()));
                    bfr.removeLinkRelation(re);
                }
                fr.removeAllDependRelation();
            }
        }

    }

    /**
     * While the new formula is evaluated, a RecalRelationNameSpace records edges for every range
     * it references. The edited cell sits in the executing list during evaluation, so a formula
     * that reaches back to this cell through a stale formula raises DeathCycleException. The
     * namespace is removed in finally even when evaluation throws.
     */
    private boolean dealWithNewValue(CellElement ce, Object newValue, int cur_sheet_index, ColumnRow cr, Calculator cal, List executing_cc_list) throws Exception {
        boolean fv = false;
        if (newValue instanceof Formula) { //针对公式去重算
            Formula newFM = (Formula) newValue;
            RelationNameSpace rns = new RecalRelationNameSpace(cur_sheet_index, cr, ce);
            cal.pushNameSpace(rns);
            executing_cc_list.add(ce);
            try {
                newFM.setResult(cal.evalValue(newFM.getContent()));
            } finally {
                cal.removeNameSpace(rns);
            }
            executing_cc_list.remove(ce);
            fv = true;
        }
        // dealWithValue4Recal runs while the cell still holds its previous value, because setValue
        // comes after it.
        dealWithValue4Recal(ce);
        if (newValue instanceof Attachment) { //no reference will be retained
            Attachment attach = (Attachment) newValue;
            newValue = new FRFile(attach.getType(), attach.getFilename(), attach.getBytes());
        }
        ce.setValue(newValue);
        return fv;
    }

    /**
     * clearFormulaResult builds the affected list and nulls each result. The loop then
     * re-evaluates each cell whose result is still null. Cells already computed by a lazy lookup
     * in an earlier iteration are skipped.
     */
    private List makeCellList(FormulaRelation fr, CellElement ce, List executing_cc_list, Calculator cal, boolean fv, int cur_sheet_index, ReCalculateNameSpace rcns) throws Exception {
        List reList = new ArrayList();
        clearFormulaResult(fr, reList);

        ResultFormula rf = null;
        for (int i = 0, len = reList.size(); i < len; i++) {
            RelationElem re = (RelationElem) reList.get(i);
            CellElement rce = re.getCell();
            if (rce.getValue() instanceof ResultFormula) {
                rf = (ResultFormula) rce.getValue();
            }
            if (rf != null) {
                // Example: B1 and C1 both link from the edited cell, and B1 reads C1. Evaluating
                // B1 computes C1 through resolveByCell, so when the loop reaches C1 it continues.
                if (rf.getResult() != null) continue;
                if (executing_cc_list.contains(rce)) { //死循环
                    // The repeated cell is appended again before throwing, so the message shows
                    // the path that closes the loop.
                    executing_cc_list.add(rce);
                    throw new DeathCycleException("Death cycle exists when calculate cells: " + executing_cc_list);
                }
                executing_cc_list.add(rce);
                // Unqualified references in this formula must resolve on its own sheet. The index
                // stays set to this sheet until the next iteration changes it.
                rcns.cur_sheet_index = re.getSheetIndex();

                String statement = rf.getTransferContent();
                if (StringUtils.isEmpty(statement) || ComparatorUtils.equals(statement, "=")) {  //没有转换后的内容时用原始内容
                    statement = rf.getContent();
                }

                rf.setResult(
                        cal.evalValue(statement)
                );
                if(rce instanceof WriteCellElement){
                    WriteCellElement rwce = (WriteCellElement)rce;
                    // A cell that began with INIT_NULL is marked INIT_NOT_NULL once it has a
                    // computed result.
                    if(rwce.getOriValue() == Constants.INIT_NULL){
                        rwce.setOriValue(Constants.INIT_NOT_NULL);
                    }
                }
                executing_cc_list.remove(rce);
            }
        }
        if (fv) {
            // The edited cell is appended last, only when it received a new formula.
            reList.add(new RelationElem(cur_sheet_index, ce));
        }

        return reList;
    }




    /**
     * Walks link edges depth-first across sheets, appending each reached cell in preorder and
     * nulling its formula result to mark it stale. The contains check stops revisits, so cyclic
     * link graphs end. Example: A1 links B1, and B1 links C1 and A1. Starting from A1 gives B1,
     * C1, A1.
     */
    private void clearFormulaResult(FormulaRelation fr, List reList) {
        if (fr == null)
            return;
        List linkList = fr.getLinkRelationAsList(); //所有关联公式的性质都是拉动，所以都要算
        if (linkList == null) {
            return;
        }
        for (int i = 0, len = linkList.size(); i < len; i++) {
            RelationElem re = (RelationElem) linkList.get(i);
            if (reList.contains(re))
                continue;
            reList.add(re);
            CellElement ce = re.getCell();
            if (ce.getValue() instanceof ResultFormula) {
                ResultFormula fm = (ResultFormula) ce.getValue();
                fm.setResult(null);
            }
            //得到此单元格的ColumnRow和sheetIndex，根据sheetIndex找到对应的报表
            CalculatableReport wr = (CalculatableReport) getBook().getReport(re.getSheetIndex());
            FormulaRelation bfr = wr.getFormulaRelation(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
            if (bfr != null) {
                clearFormulaResult(bfr, reList);
            }
        }
    }

    /**
     * 专门用来重算单个单元格的NameSpace
     */
    private abstract class RelationNameSpace extends AbstractNameSpace {
        /**
         * Sheet used for references without a sheet prefix. Recalculation changes it as it moves
         * between cells on different sheets.
         */
        protected int cur_sheet_index;

        protected RelationNameSpace(int sheetIndex) {
            cur_sheet_index = sheetIndex;
        }

        /**
         * 获取操作数
         *
         * @param var        操作数
         * @param calculator 计算器
         * @return 数值化后的操作数
         */
        @Override
        public Object getVariable(Object var, CalculatorProvider calculator) {
            // A plain range resolves on the current sheet. A sheet-prefixed range resolves on the
            // named sheet, or gives null if no sheet has that name. A dataset function goes to the
            // SE of the current sheet's report, when that report has one. Anything else gives
            // null.
            if (var instanceof ColumnRowRange) {
                return resolveCRR(cur_sheet_index, (ColumnRowRange) var, calculator);
            } else if (var instanceof SheetIntervalLiteral) { //报表名称前缀
                SheetIntervalLiteral sil = (SheetIntervalLiteral) var;
                if (sil.getSheetAtom() instanceof ColumnRowRange) {
                    int index = getReportIndexBySheetName(sil.getSheetName());
                    if (index > -1) {
                        return resolveCRR(index, (ColumnRowRange) sil.getSheetAtom(), calculator);
                    }
                }
            } else if (var instanceof DatasetFunctionCall) {
                ECReport report = (ECReport) getBook().getReport(cur_sheet_index);
                if (report instanceof CalculatableResWorkSheet) {
                    SE se = ((CalculatableResWorkSheet) report).getSE();
                    if (se != null) {
                        SE.SEDataSetFunction us_function = se.new SEDataSetFunction();
                        Object value =  us_function.resolveDatasetFunction((DatasetFunctionCall) var);
                        // A null result from the first attempt triggers a second attempt with this
                        // namespace pushed onto the SE's current calculator.
                        return value == null ? resolveWithCurrentSheet(se, us_function, var) : value;
                    }
                }
            }
            return null;
        }

        private Object resolveWithCurrentSheet(SE se, SE.SEDataSetFunction us_function, Object var) {
            Calculator ca = se.getCurrentCalculator();
            // The push lets references inside the dataset function resolve through this namespace.
            // It is removed right afterwards, but not in a finally block.
            ca.pushNameSpace(this);
            Object value = us_function.resolveDatasetFunction((DatasetFunctionCall) var);
            ca.removeNameSpace(this);
            return value;
        }

        protected abstract Object resolveCRR(int sheetIndex, ColumnRowRange crr, CalculatorProvider calculator);
    }

    /**
     * 专门用来重算过程的NameSpace
     */
    private class ReCalculateNameSpace extends RelationNameSpace {
        /**
         * The same list the outer recalculation uses, so lazy evaluations take part in cycle
         * detection.
         */
        private List executing_cc_list;

        private ReCalculateNameSpace(int sheetIndex, List executing_cc_list) {
            super(sheetIndex);
            this.executing_cc_list = executing_cc_list;
        }


        /**
         * 取单元格列矩阵的值,计算到每一个精确的点
         *
         * @param sheetIndex 报表索引
         * @param crr        操作数
         * @return 运行结果
         */
        @Override
        protected Object resolveCRR(int sheetIndex, ColumnRowRange crr, CalculatorProvider calculator) {
            if (crr == null) {
                return null;
            }

            int[] array = ExecutedReportNameSpaceUtils.dealWithColumnRowRange(crr);

            // A first bound of Integer.MAX_VALUE from dealWithColumnRowRange is treated as a range
            // that resolves to nothing.
            if (array[0] == Integer.MAX_VALUE) {
                return null;
            }

            Iterator it = ((ECReport) getBook().getReport(sheetIndex)).intersect(array[0], array[1], array[2], array[3]);

            List res_v_list = new ArrayList();
            resolveByCell(it, calculator, sheetIndex, res_v_list);
            Object res = null;
            // The shape of the result follows the cell count. No existing cells give
            // Primitive.NULL, one cell gives its bare value, and more cells give an FArray. For
            // example, A1:A3 with three existing cells yields a three-element FArray.
            if (res_v_list.isEmpty()) {
                res = Primitive.NULL;
            } else if (res_v_list.size() == 1) {
                res = res_v_list.get(0);
            } else {
                res = new FArray(res_v_list);
            }

            // A single cell whose value is null is also turned into Primitive.NULL.
            return res == null ? Primitive.NULL : res;
        }

        /**
         * Cells that do not exist are skipped. A formula cell with a null result is computed on
         * demand from its transferred content, with cur_sheet_index switched to the cell's sheet
         * and restored afterwards, so references inside it resolve on that sheet. Plain values are
         * added as they are.
         */
        private void resolveByCell(Iterator it, CalculatorProvider calculator, int sheetIndex, List res_v_list) {
            while (it.hasNext()) {
                CellElement ce = (CellElement) it.next();
                if (!ce.isExist())
                    continue;

                Object value = ce.getValue();
                if (value instanceof ResultFormula) {
                    ResultFormula rf = (ResultFormula) value;
                    if (rf.getResult() == null) { //结果为空时才需要计算
                        if (executing_cc_list.contains(ce)) { //死循环
                            executing_cc_list.add(ce);
                            throw new DeathCycleException("Death cycle exists when calculate cells: " + executing_cc_list);
                        }
                        executing_cc_list.add(ce);
                        int old_sheet_index = cur_sheet_index;
                        cur_sheet_index = sheetIndex;
                        try {
                            rf.setResult(calculator.evalValue(rf.getTransferContent()));
                        } catch (UtilEvalError e) {
                            FRContext.getLogger().error(e.getMessage(), e);
                            throw new RuntimeException(e.getMessage());
                        }
                        executing_cc_list.remove(ce);
                        cur_sheet_index = old_sheet_index;
                    }
                    res_v_list.add(rf.getResult());
                } else {
                    res_v_list.add(value);
                }
            }
        }
    }

    /**
     * 专门用来记录当前计算单元格影响关系的。
     */
    protected class RecalRelationNameSpace extends RelationNameSpace {
        /**
         * Target cell whose formula is being recorded. Edges for ranges it reads are stored under
         * this key.
         */
        private ColumnRow cur_cr;
        /**
         * Created lazily on the first range reference and then reused for the life of the
         * namespace.
         */
        private FormulaRelation fr = null;

        private CellElement cur_ce;

        /**
         * 是给表体用的，表体的公式在表体中。所以curcr和curce为空
         *
         * @param sheetIndex 当前报表的索引
         */
        public RecalRelationNameSpace(int sheetIndex) {
            // Leaves the current cell and ColumnRow null, for formulas evaluated in the table
            // body. The setters fill them in later.
            super(sheetIndex);
        }

        private RecalRelationNameSpace(int sheetIndex, ColumnRow cr, CellElement ce) {
            super(sheetIndex);
            this.cur_cr = cr;
            cur_ce = ce;
        }

        public void setCurCR(ColumnRow cr) {
            this.cur_cr = cr;
        }

        public void setCurCE(CellElement ce) {
            cur_ce = ce;
        }

        /**
         * 记录单元格范围与当前单元格之间的关联关系
         *
         * @return 运行结果
         */
        @Override
        protected Object resolveCRR(int sheetIndex, ColumnRowRange crr, CalculatorProvider calculator) {
            // Records edges instead of producing values, and always returns null for a range. For
            // each existing cell in the range, a depend edge is added to the current cell's
            // relation and a link edge back to the current cell is added in the range's own sheet.
            if (crr == null) {
                return null;
            }
            //对于结果模板来说，为null的ColumnRow和CellElement只针对写入。也就是表体中的公式。
            if (fr == null) {
                fr = getFormulaRelation(cur_cr);
                if (fr == null) {
                    fr = new FormulaRelation();
                    getRelationMap().put(cur_cr, fr);
                }
            }

            int[] array = ExecutedReportNameSpaceUtils.dealWithColumnRowRange(crr);

            if (array[0] == Integer.MAX_VALUE) {
                return null;
            }

            ECReport report = (ECReport) getBook().getReport(sheetIndex);
            Iterator it = report.intersect(array[0], array[1], array[2], array[3]);
            // Link edges go into the referenced sheet's map, so a change on that sheet can find
            // formulas on other sheets that read it.
            Map writeMap = ((CalculatableResWorkSheet)report).getRelationMap();
            while (it.hasNext()) {
                CellElement ce = (CellElement) it.next();
                if (!ce.isExist())
                    continue;

                fr.addDependRelation(ce, sheetIndex);
                ColumnRow bcr= ColumnRow.valueOf(ce.getColumn(), ce.getRow());
                FormulaRelation bfr = (FormulaRelation)(writeMap.get(bcr));
                if(bfr == null){
                    bfr = new FormulaRelation();
                    writeMap.put(bcr,bfr);
                }
                // The link is tagged with this namespace's sheet index, which is the sheet holding
                // the formula cell, not the sheet of the range.
                bfr.addLinkRelation(cur_ce, cur_sheet_index);
            }
            return null;
        }
    }
}
