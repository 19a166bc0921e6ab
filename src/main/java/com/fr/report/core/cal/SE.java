package com.fr.report.core.cal;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.chart.BaseChartCollection;
import com.fr.cache.list.IntList;
import com.fr.data.TableDataSource;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Group;
import com.fr.data.impl.GroupColumnMap;
import com.fr.data.impl.GroupList;
import com.fr.data.impl.Grouper;
import com.fr.data.util.function.CurrentContextDataSetFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.data.TableDataException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.ReportHelper;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.block.BlockSequenceExecuter;
import com.fr.report.core.cal.elementcase.FormECSequenceExecuter;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.core.sheet.SheetSequenceExecuter;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.FormElementCase;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.ExTool;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SE extends SheetExecuter {
    private TemplateReport tplReport;
    private TemplateElementCase elementCase;

    private int rowCount;
    private int columnCount;
    private int row_count_with_floatelem;
    private int col_count_with_floatelem;

    private FamilyMember[][] genealogy;
    private BEB[][] be_beb_2D;
    private boolean[][] states;
    private Box2DCase boxCase;

    public FamilyMember[][] getGenealogy() {
        return genealogy;
    }

    public BEB[][] getBe_beb_2D() {
        return be_beb_2D;
    }

    private List executing_columnrow_list = new ArrayList();

    private static boolean advancedAnalysis;

    private Map new_ds_map = new HashMap();//（名称， BEB）
    // 分隔符
    private static final String new_ds_identifier = "_$_";

    private BoxFactory boxFactory;

    private SheetSequenceExecuter ssExecuter;
    private BlockSequenceExecuter bsExecuter;
    private FormECSequenceExecuter ecExecuter;

    private Map write_relation_map = new HashMap();

    public BoxFactory getBoxFactory() {
        return boxFactory;
    }

    public Map getWrite_relation_map() {
        return write_relation_map;
    }

    public Box2DCase getBoxCase() {
        return boxCase;
    }

    public SheetSequenceExecuter getSsExecuter() {
        return ssExecuter;
    }

    public BlockSequenceExecuter getBsExecuter() {
        return bsExecuter;
    }

    public FormECSequenceExecuter getEcExecuter() {
        return ecExecuter;
    }

    public TemplateElementCase getElementCase() {
        return elementCase;
    }

    private ExTool ex_tool = new ExToolExecutor(this);
    /**
     * Private identity keys for calculator attributes. Only code holding these objects can read
     * the values back.
     */
    private final static Object CUR_SE = new Object();
    private final static Object PE_CC_LIST = new Object();
    private final static Object BE_CC_SET = new Object();
    private final static Object BE_CC_ROWS_MAP = new Object();

    public ExTool getEx_tool() {
        return ex_tool;
    }

    public SE(WorkSheet report, Map parameterMap) {
        this(report, parameterMap, null);
    }

    protected SE(WorkSheet tplEC, Map parameterMap, SheetSequenceExecuter ssExecuter) {
        super(parameterMap);
        this.init(tplEC, parameterMap, tplEC.getBook());
        this.elementCase = tplEC;
        this.ssExecuter = ssExecuter;
        calculator.setAttribute(ElementCase.class, tplEC);
    }

    public SE(FormElementCase tplEC, Map parameterMap, SheetSequenceExecuter ssExecuter, TableDataSource tableDataSource) {
        super(parameterMap);
        // Form element cases have no TemplateReport, so Report.class is set to null in the
        // calculator.
        this.init(null, parameterMap, tableDataSource);
        this.elementCase = tplEC;
        this.ssExecuter = ssExecuter;
        calculator.setAttribute(ElementCase.class, tplEC);
    }

    public SE(FormElementCase tplEC, Map parameterMap, FormECSequenceExecuter ecExecuter, TableDataSource tableDataSource) {
        super(parameterMap);
        this.init(null, parameterMap, tableDataSource);
        this.elementCase = tplEC;
        this.ecExecuter = ecExecuter;
        calculator.setAttribute(ElementCase.class, tplEC);
    }

    public SE(WorkSheet tplEC, Map parameterMap, SheetSequenceExecuter ssExecuter, TableDataSource tableDataSource) {
        super(parameterMap);
        this.init(tplEC, parameterMap, tableDataSource);
        this.elementCase = tplEC;
        this.ssExecuter = ssExecuter;
        calculator.setAttribute(ElementCase.class, tplEC);
    }

    public SE(TemplateReport report, PolyECBlock tplBlock, Map parameterMap, BlockSequenceExecuter bsExecuter) {
        super(parameterMap);
        this.init(report, parameterMap, report.getBook());
        this.elementCase = tplBlock;
        this.bsExecuter = bsExecuter;
        calculator.setAttribute(ElementCase.class, tplBlock);
    }

    private void init(TemplateReport report, Map parameterMap, TableDataSource tableDataSource) {
        this.tplReport = report;
        calculator = Calculator.createCalculator();
        // fr_locale is cast to String, so a parameter of any other type throws here.
        if (parameterMap.containsKey("fr_locale")) {
            calculator.set("__locale__", StableUtils.createLocale((String) parameterMap.get("fr_locale")));
        }
        calculator.setAttribute(Report.class, report);
        calculator.setAttribute(TableDataSource.class, tableDataSource);
        calculator.setAttribute(CUR_SE, this);

        calculator.setAttribute(BE_CC_SET, new HashSet());
        calculator.setAttribute(PE_CC_LIST, new LinkedList());
        calculator.setAttribute(BE_CC_ROWS_MAP, new HashMap());
        calculator.setAttribute(CurrentContextDataSetFunction.CUR_DSNAME, new LinkedList());
        calculator.setAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS, liveDataModelMap);

        // The parameter-map name space is pushed after LNS.
        calculator.pushNameSpace(new LNS(this));

        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));
    }

    public ResultECReport execute(Actor actor) {
        // The start time goes through to the report step, so the logged time covers both expansion
        // and report building.
        long startTime = execute4Expand(actor);
        return execute4ECReport(actor, startTime);
    }

    @Override
    public long execute4Expand(Actor actor) {
        long startTime = System.currentTimeMillis();
        _execute(actor);
        return startTime;
    }


    @Override
    public ResultBlock execute4Poly(Actor actor, long startTime) {
        ResultECBlock res_block = boxCase.toBlock((PolyECBlock) elementCase, actor);
        // The block is built before release because release frees the table data the box case was
        // built from.
        release(actor, startTime);

        return res_block;
    }

    public void execute4SimpleCal(Actor actor, BEBSingleRowJob job) throws Exception {
        _execute4S(actor);
        try {
            // Starts from the cell at row 0, column 0, and treats the width of row 0 as the number
            // of columns in each row passed to the job.
            intoBE(be_beb_2D[0][0].get_be_array(), be_beb_2D[0].length, job,
                    new Object[be_beb_2D[0].length]);
        } finally {
            // Runs in finally so table data and SE state are released even when the job throws.
            releaseTableData();
            releaseSE(false);
        }
    }

    private void intoBE(BE[] bes, int colSize, BEBSingleRowJob job, Object[] objs) throws Exception {
        for (int i = 0; i < bes.length; i++) {
            BE be = bes[i];
            for (int j = 0; j < be.ce_array.length; j++) {
                BoxCE ce = be.ce_array[j];
                objs[0] = getTrueCellValue(ce);
                if (colSize == 1) {
                    // With a single column, the first NULL value ends the entire walk rather than
                    // being skipped.
                    if (objs[0] == Primitive.NULL) {
                        return;
                    }
                    job.doJob(objs);
                } else {
                    if (ce.getLeftSonBes() != null) {
                        // A NULL first value whose child is one BE with one cell is an empty
                        // expansion. The whole walk stops there, not just this branch.
                        if (objs[0] == Primitive.NULL
                                && ce.getLeftSonBes().size() == 1
                                && ((BE) ce.getLeftSonBes().get(0)).ce_array.length == 1) {
                            return;
                        }
                        intoBE(ce.getLeftSonBes(), 1, colSize, job, objs);
                    }
                }
            }
        }
    }

    /**
     * Fills objs depth-first, one slot per column, and calls the job once per complete row. objs
     * is the same buffer every time, so a job that keeps the array sees it overwritten. Slots
     * after col still hold values from the previous branch until they are overwritten.
     */
    private void intoBE(List bbes, int col, int colSize, BEBSingleRowJob job, Object[] objs) throws Exception {
        for (int i = 0; i < bbes.size(); i++) {
            BE be = (BE) bbes.get(i);
            for (int j = 0; j < be.ce_array.length; j++) {
                BoxCE ce = be.ce_array[j];
                objs[col] = getTrueCellValue(ce);
                if (colSize == (col + 1)) {
                    job.doJob(objs);
                } else {
                    if (ce.getLeftSonBes() != null) {
                        intoBE(ce.getLeftSonBes(), col + 1, colSize, job, objs);
                    }
                }
            }
        }
    }

    /**
     * Formula cells give their computed result, not the Formula object.
     */
    private Object getTrueCellValue(BoxCE ce) {
        if (ce.getValue() instanceof Formula) {
            return ((Formula) ce.getValue()).getResult();
        } else {
            return ce.getValue();
        }
    }


    @Override
    protected ResultECReport execute4ECReport(Actor actor, long startTime) {
        ResultECReport res_report = boxCase.toReport((WorkSheet) elementCase, actor);
        // Roles are read before release, and release runs even when the sheet is hidden. A hidden
        // sheet returns null instead of a report.
        String[] roleList = PrivilegeManager.getRoleFromCalculator(calculator);
        WorkSheetPrivilegeControl wpc = ((WorkSheet) elementCase).getWorkSheetPrivilegeControl();
        release(actor, startTime);
        return wpc.checkInvisible(roleList) ? null : res_report;
    }

    @Override
    public ResultECReport execute4FormElementCase(Actor actor, long startTime) {
        AbstractResECWorkSheet res_report = actor.createResultECWorkSheet(this);
        try {
            ((FormElementCase) this.elementCase).cloneWithoutCellCase(res_report);
        } catch (CloneNotSupportedException e) {
            // The clone failure is rethrown unchecked because this method declares no checked
            // exception.
            throw new RuntimeException(e);
        }

        res_report = boxCase.
                dealWithReport4FormElementCase(res_report, (FormElementCase) elementCase, actor);
        release(actor, startTime);

        return res_report;
    }

    /**
     * 计算sheet或表单中所有用户输入的公式/远程数据源等模板元素.
     *
     * @param actor           规定怎么处理结果
     * @param sort_cell_list 集成规定的应该排序的单元格
     * @return 是否为列表模式
     */
    private boolean _execute_cal(Actor actor, List sort_cell_list) {
        boxFactory = actor.createBoxFactory();
        // Default parents have to be set before the genealogy is built from them.
        SheetUtils.calculateDefaultParent(this.elementCase);
        // 获得序列和子序列，同时检查是否存在环.
        List[] lists = this.buildGenealogyAndCheckSheetExecuteSequence();
        List silList = lists[0];
        List bilList = lists[1];

        this.rowCount = this.elementCase.getRowCount();
        this.columnCount = this.elementCase.getColumnCount();

        Iterator flotIt = this.elementCase.floatIterator();
        while (flotIt.hasNext()) {
            FloatElement flotEl = (FloatElement) flotIt.next();
            Object[] endColumnRowInfo = ReportHelper.calculateLastColumnAndRowOfFloatElement(this.elementCase, flotEl);
            this.col_count_with_floatelem = Math.max(this.columnCount, ((Point) endColumnRowInfo[0]).x + 1);
            this.row_count_with_floatelem = Math.max(this.rowCount, ((Point) endColumnRowInfo[0]).y + 1);
        }

        // Needs the genealogy built above. be_beb_2D and states use the case's own row and column
        // counts, not the counts widened by float elements.
        this.init_be_beb_2D();
        this.states = new boolean[rowCount][columnCount];

        // The sequence executers check the order only after the BEB grid exists and before any
        // cell is calculated.
        if (this.ssExecuter != null) {
            this.ssExecuter.checkTargetExecuteSequence(silList, this);
        }
        if (this.bsExecuter != null) {
            this.bsExecuter.checkTargetExecuteSequence(bilList, this);
        }
        if (this.ecExecuter != null) {
            this.ecExecuter.checkTargetExecuteSequence(bilList, this);
        }
        // Index 0 tells calculateCellElement whether pre-calculation already filled the cells.
        // Index 1 tells whether the sheet is in list mode.
        boolean[] isPreCal_and_isAllList = this.pre_calculate(actor);
        Iterator ceIt = this.elementCase.cellIterator();
        while (ceIt.hasNext()) {
            TemplateCellElement ce = (TemplateCellElement) ceIt.next();
            if (this.needSortedAfterCal(ce)) {
                sort_cell_list.add(ce);
            }
            this.calculateCellElement(ce, isPreCal_and_isAllList[0]);
        }
        return isPreCal_and_isAllList[1];
    }

    /**
     * 构建出BEB2D数组
     */
    void init_be_beb_2D() {
        this.be_beb_2D = new BEB[this.elementCase.getRowCount()][this.elementCase.getColumnCount()];
        int rlen = genealogy.length;
        for (int ri = 0; ri < rlen; ri++) {
            FamilyMember[] row = genealogy[ri];
            int clen = row.length;
            for (int ci = 0; ci < clen; ci++) {
                initBEB(row[ci]);
            }
        }

    }


    /**
     * Same calculation as _execute, but without sorting or box-case building; used by
     * execute4SimpleCal.
     */
    private void _execute4S(Actor actor) {
        SynchronizedLiveDataModelUtils.put(this);
        List sort_cell_list = new ArrayList(8);
        _execute_cal(actor, sort_cell_list);
    }

    /**
     * 计算sheet或表单中所有用户输入的公式/远程数据源等模板元素, 并将其组成box的格式
     */
    private void _execute(Actor actor) {
        SynchronizedLiveDataModelUtils.put(this);
        FRContext.getLogger().info(Inter.getLocText("INFO-Start_Executing_Report"));
        List sort_cell_list = new ArrayList(8);
        boolean isprecal = _execute_cal(actor, sort_cell_list);
        // Sorting runs from the last collected cell back to the first.
        for (int i = sort_cell_list.size() - 1; i >= 0; i--) {
            TemplateCellElement ce = (TemplateCellElement) sort_cell_list.get(i);
            this.dealWithSortAfterCalculate(ce);
        }
        //释放掉sort_cell_list的指针
        sort_cell_list = null;
        //根据be_beb2d，构建box的elementCase
        this.boxCase = new Box2DCase(rowCount, columnCount);

        // The box case is built only after every sort has been applied.
        ex(boxCase, isprecal);
    }


    /**
     * 预计算判断根据tabledata获得名称
     *
     * @param actor actor
     * @return 2元数组，第一个元素：是否可预计算；第二个元素：是否列表模式。
     */
    private boolean[] pre_calculate(Actor actor) {
        // willPreCalculate成立时,才去查看是否可以预计算
        boolean[] default_wrong_returnValue = {false, false};
        // Each early return means pre-calculation is not possible and the normal cell-by-cell
        // calculation runs instead. Float elements, formulas, charts and expanding non-column
        // cells whose direction is not 2 all disqualify the sheet.
        if (!actor.willPreCalculate()) {
            return default_wrong_returnValue;
        }
        boolean[] default_right_returnValue = {false, false};
        Iterator ceIt = this.elementCase.cellIterator();
        Iterator floatelementIt = this.elementCase.floatIterator();
        if (floatelementIt.hasNext()) {
            return default_wrong_returnValue;
        }
        ArrayList grouper_list = new ArrayList();
        ArrayList column_index_list = new ArrayList();//TableDataColumn
        int[] startRowColumn = {-1, -1};
        int lastColumn = -1;
        String dsName = "";
        while (ceIt.hasNext()) {
            TemplateCellElement ce = (TemplateCellElement) ceIt.next();
            Object valueObj = ce.getValue();
            if (!(ce.getValue() instanceof DSColumn)) {
                if (valueObj instanceof Formula || valueObj instanceof BaseChartCollection) {
                    return default_wrong_returnValue;
                } else if (ce.getCellExpandAttr() != null) {
                    if (ce.getCellExpandAttr().getDirection() != 2) {
                        return default_wrong_returnValue;
                    }
                }
            } else {
                DSColumn ds = (DSColumn) valueObj;
                dsName = this.checkDsCondition(ce, startRowColumn, lastColumn, dsName, default_right_returnValue, grouper_list, column_index_list, ds);
                if (StringUtils.isEmpty(dsName)) {
                    return default_wrong_returnValue;
                }
                lastColumn = ce.getColumn();
            }
        }
        if (startRowColumn[0] == -1 || StringUtils.isEmpty(dsName)) {
            return default_wrong_returnValue;
        }
        int function_group_end = -1;
        int len = column_index_list.size();
        // Index 0 is already true here, but the returns below still hand back the all-false array.
        default_right_returnValue[0] = true;
        DataModel rs = __s_name2ResultSet(dsName);
        if (rs == DataModel.EMPTY_DATAMODEL || len == 0) {
            return default_wrong_returnValue;
        }
        int[] column_array = new int[len];
        Grouper[] grouperArray = new RecordGrouper[len];
        boolean[] isAllListArray = new boolean[len];
        for (int i = 0; i < len; i++) {
            TableDataColumn tc = (TableDataColumn) column_index_list.get(i);
            column_array[i] = tc.getColumnIndex(rs, calculator);
            RecordGrouper rg = (RecordGrouper) grouper_list.get(i);
            grouperArray[i] = rg;
            boolean isFunctionGrouper = rg instanceof FunctionGrouper;
            // Only a FunctionGrouper sets its list flag; every other grouper leaves it false.
            // function_group_end becomes the index just before the first non-function grouper, so
            // groupers [F, F, R, R] give 1. If every grouper is a FunctionGrouper it stays -1, and
            // -1 then means no inner grouping at all.
            if (isFunctionGrouper) {
                isAllListArray[i] = ((FunctionGrouper) rg).getDivideMode() == 1;
            } else {
                if (function_group_end == -1) {
                    function_group_end = i - 1;
                }
            }
        }
        boolean isAllSameValue = true;
        // List mode is taken from the first column. The check below requires every column to agree
        // before that mode is used.
        boolean isList = isAllListArray[0];
        for (int i = 0; i < len; i++) {
            if (isAllListArray[i] != isAllListArray[0]) {
                isAllSameValue = false;
                break;
            }
        }
        if (!isAllSameValue) {
            return default_wrong_returnValue;
        }
        // Group mode casts to AbstractDBDataModel, so other data models are not pre-calculated.
        if (!(rs instanceof AbstractDBDataModel)) {
            return default_wrong_returnValue;
        }
        try {
            if (isList) {
                default_right_returnValue[1] = isList;
                this.dealWithListMode(rs, startRowColumn, column_array);
            } else {
                this.dealWithGroup(rs, column_array, function_group_end, grouperArray, startRowColumn);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return default_wrong_returnValue;
        }

        return default_right_returnValue;
    }

    /**
     * 获取某个match格子的字段和分组信息
     *
     * @param ce              当前单元格
     * @param startRowColumn  开始行到开始列
     * @param lastColumn      上一个格子的列号
     * @param dsName          ds名字
     * @param default_re      默认返回值
     * @param grouper_list    记录列表
     * @param column_name_list 要匹配的display字段列表
     * @param ds              ds
     * @return dsName 数据集的名字
     */
    private String checkDsCondition(TemplateCellElement ce, int[] startRowColumn, int lastColumn, String dsName, boolean[] default_re, ArrayList grouper_list, ArrayList column_name_list, DSColumn ds) {
        // Returns "" to reject the cell. The caller then abandons pre-calculation, so the lists
        // this method has already added to are not used.
        CellExpandAttr ca = ce.getCellExpandAttr();
        //放弃掉简单expand
        if (this.isExpandDefault(ca)) {
            return "";
        }
        // The first data-set column fixes the start cell. Every later one must sit in the same row
        // and be next to the previous data-set column.
        if (startRowColumn[0] == -1) {
            startRowColumn[0] = ce.getRow();
            startRowColumn[1] = ce.getColumn();
        } else {
            if (startRowColumn[0] != ce.getRow() || Math.abs(ce.getColumn() - lastColumn) != 1) {
                return "";
            }
        }
        if (ds.isAttrNotEmpty()) {//属性非空, 筛选非空, 都属于非default类型,不考虑
            return "";
        }
        if (StringUtils.isEmpty(dsName)) {
            dsName = ds.getDSName();
        } else {
            //多个数据集或者远程数据集
            if (!ComparatorUtils.equals(dsName, ds.getDSName())) {
                return "";
            }
        }
        RecordGrouper rg = ds.getGrouper();

        //暂不支持自定义的grouper,分组设定
        if (rg instanceof CustomGrouper) {
            return "";
        }
        if (rg instanceof FunctionGrouper) {
            FunctionGrouper _fg = (FunctionGrouper) rg;
            if (_fg.isCustom()) {
                //分组中内部分组不支持
                return "";
            }
            if (_fg.getDivideMode() != 0) {
                //非默认模式不支持
                return "";
            }
        }
        // The grouper is added before the duplicate-column check. A rejection below leaves the two
        // lists uneven, which is harmless only because the caller stops.
        grouper_list.add(rg);

        //不支持字段重复的
        int len = column_name_list.size();
        for (int i = 0; i < len; i++) {
            String _temp = TableDataColumn.getColumnName((TableDataColumn) column_name_list.get(i));
            if (ComparatorUtils.equals(_temp, TableDataColumn.getColumnName(ds.getColumn()))) {
                return "";
            }
        }
        column_name_list.add(ds.getColumn());
        return dsName;
    }


    /**
     * 判断单元格的扩展方式, 扩展方向为1或左/上父格不是默认时返回true
     *
     * @param ca cellexpandattr
     * @return 满足上述条件返回true
     */
    private boolean isExpandDefault(CellExpandAttr ca) {
        // A true result means the cell is rejected: it expands in direction 1, or its left or up
        // parent is not the default.
        return ca != null && (ca.getDirection() == 1 || !ca.isLeftParentDefault() || !ca.isUpParentDefault());
    }

    /**
     * 列表模式下的预计算优化方案
     *
     * @param rs           datamodel
     * @param startRowColumn 开始行和开始列
     * @param column_index  数组, 代表从tabledataModel里取哪些数据
     */
    private void dealWithListMode(DataModel rs, int[] startRowColumn, int[] column_index) {
        int rowCount = 0;
        try {
            rowCount = rs.getRowCount();
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage());
        }
        int len = column_index.length;
        for (int i = 0; i < len; i++) {
            int column = i + startRowColumn[1];
            BEB beb = this.getBEB5BEB2D(ColumnRow.valueOf(column, startRowColumn[0]), false);
            BE[] be_array = beb.get_be_array();
            // One cell per data row, placed at startRow + j, all in the first BE of the column. If
            // getRowCount fails, the count stays 0 and the column gets no cells. A value that
            // cannot be read leaves a null entry.
            int cc_array_length = rowCount;
            BoxCE_Extend[] ce_array = new BoxCE_Extend[cc_array_length];
            for (int j = 0; j < cc_array_length; j++) {
                int row = j + startRowColumn[0];
                int[] rows = {row};
                try {
                    Object value = rs.getValueAt(j, column_index[i]);
                    ce_array[j] = this.boxFactory.createBoxCEExtend(rows, value, be_array[0]);
                } catch (TableDataException e) {
                    e.printStackTrace();
                }
            }
            be_array[0].cc_ce_array(ce_array);
        }
    }

    /**
     * 分组模式下的预计算优化方案
     *
     * @param rs                  datamodel
     * @param column_array          数组, 代表从tabledataModel里取哪些数据
     * @param function_group_end 从哪个分组开始变为内部分组
     * @param grouperArray         分组方式的集合
     * @param startRowColumn        开始的行号和列号
     */
    private void dealWithGroup(DataModel rs, int[] column_array, int function_group_end, Grouper[] grouperArray, int[] startRowColumn) {
        AbstractDBDataModel rsTemp = (AbstractDBDataModel) rs;
        Object[] o = null;
        try {
            o = rsTemp.iterateResultSet4Group(column_array, function_group_end, grouperArray);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }


        ArrayList parentValueList = new ArrayList();
        parentValueList.add("");
        // Each pass handles one data column. parentValueList holds one key per group produced so
        // far, and it starts with the single root key "". The j-th key is matched with
        // be_array[j], so the BEs must follow the same order as the keys.
        for (int i = 0; i < o.length; i++) {
            BEB beb = this.getBEB5BEB2D(ColumnRow.valueOf(i + startRowColumn[1], startRowColumn[0]), false);
            BE[] be_array = beb.get_be_array();
            GroupColumnMap gc = (GroupColumnMap) o[i];
            ArrayList temp = new ArrayList();
            for (int j = 0; j < parentValueList.size(); j++) {
                String parentValue = (String) parentValueList.get(j);
                GroupList g = gc.get(parentValue);
                if (g != null) {
                    ArrayList al = g.getG();
                    BoxCE_Extend[] ce_array = new BoxCE_Extend[al.size()];
                    for (int k = 0; k < al.size(); k++) {
                        Group group = (Group) al.get(k);
                        String value = group.getValue().toString();
                        IntList group_array = group.getArray();
                        int[] rows = group_array == null ? null : group_array.toArray();
                        ce_array[k] = this.boxFactory.createBoxCEExtend(rows, group.getValue(), be_array[j]);
                        // Up to function_group_end the key grows by appending this group's value,
                        // so parent "A" and value "1" give "A1". Past it, the key is copied
                        // unchanged, which makes inner groups look up the same parent entry in the
                        // next column.
                        if (function_group_end == -1 || i <= function_group_end) {
                            temp.add(parentValue + value);
                        } else {
                            temp.add(parentValue);
                        }
                    }
                    be_array[j].cc_ce_array(ce_array);
                }

            }
            // No parent key matched any group in this column. Each BE then gets one NULL cell with
            // an empty row array, so no BE is left without cells.
            if (temp.size() == 0) {
                //temp里最后为空
                for (int j = 0; j < be_array.length; j++) {
                    be_array[j].cc_ce_array(new BoxCE[]{this.boxFactory.createBoxCEExtend(new int[0], Primitive.NULL, be_array[j])});
                }
            }
            parentValueList = temp;
            // Relations are refreshed only after every BE in this column has its cells.
            this.refresh_be_array_relation(be_array);
        }
    }


    private void release(Actor actor, long startTime) {
        // Table data is freed before the actor is released. The logged time runs from startTime to
        // this point.
        this.releaseTableData();
        actor.release(this);
        long endTime = System.currentTimeMillis();
        FRContext.getLogger().info(Inter.getLocText("INFO-End_Executing_Report") + "\t" + Inter.getLocText("INFO-Time_Taken") + ":" + (endTime - startTime) + "ms!");
    }


}
