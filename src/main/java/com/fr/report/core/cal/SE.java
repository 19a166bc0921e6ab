/*
 * Evaluates a template element case cell by cell and lays the results out as a result sheet, block
 * or form element case. The constructor builds a private calculator whose attributes carry the
 * state a run shares: this SE, the stack of boxes under evaluation, and the source rows each BE
 * drew. execute4Expand builds the left/up parent genealogy and one BEB per cell, calculates cells
 * parents first, sorts, and lets ex place the expanded boxes into a Box2DCase. An execute4 method
 * then turns that grid into result cells with charts, highlights and presents, and releases the
 * data. Formula references are answered through resolveColumnRow and SEDataSetFunction.
 */
package com.fr.report.core.cal;
import antlr.ANTLRException;
import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.Style;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chartdata.BaseBubbleReportDefinition;
import com.fr.base.chartdata.BaseBubbleSeriesValue;
import com.fr.base.chartdata.BaseGanttReportDefinition;
import com.fr.base.chartdata.BaseGisMapReportDefinition;
import com.fr.base.chartdata.BaseMapAreaValue;
import com.fr.base.chartdata.BaseMapMoreReportDefinition;
import com.fr.base.chartdata.BaseMapSingleReportDefinition;
import com.fr.base.chartdata.BaseMapTitleValue;
import com.fr.base.chartdata.BaseMeterReportDefinition;
import com.fr.base.chartdata.BaseNormalReportDefinition;
import com.fr.base.chartdata.BaseReportDefinition;
import com.fr.base.chartdata.BaseScatterReportDefinition;
import com.fr.base.chartdata.BaseScatterSereisValue;
import com.fr.base.chartdata.BaseSeriesDefinition;
import com.fr.base.chartdata.BaseStockReportDefinition;
import com.fr.base.chartdata.BaseTableDefinition;
import com.fr.base.chartdata.BubbleData;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.GanttData;
import com.fr.base.chartdata.GisMapData;
import com.fr.base.chartdata.MapData;
import com.fr.base.chartdata.MeterData;
import com.fr.base.chartdata.NormalData;
import com.fr.base.chartdata.ScatterData;
import com.fr.base.chartdata.StockData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.base.core.KV;
import com.fr.base.headerfooter.FormulaHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.base.headerfooter.ImageHFElement;
import com.fr.base.present.Present;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Group;
import com.fr.data.impl.GroupColumnMap;
import com.fr.data.impl.GroupList;
import com.fr.data.impl.Grouper;
import com.fr.data.impl.RowsDataModel;
import com.fr.data.util.function.CurrentContextDataSetFunction;
import com.fr.data.util.function.DataSetFunction;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.general.PageCalObj;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.data.TableDataException;
import com.fr.js.NameJavaScriptGroup;
import com.fr.page.ReportHFProvider;
import com.fr.performance.PerformanceManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.ReportHelper;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.AbstractCellElement;
import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.RichText;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.SharedOptionalAttribute;
import com.fr.report.cell.cellattr.core.group.ConditionGroup;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.cell.cellattr.highlight.AbstractHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cell.painter.BiasTextPainter;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.block.BlockSequenceExecuter;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.cal.elementcase.FormECSequenceExecuter;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SequenceExecuter;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.core.sheet.SheetSequenceExecuter;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.FormElementCase;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.Actor;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.ListSet;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Expression;
import com.fr.stable.script.LocationDim;
import com.fr.stable.script.NameSpace;
import com.fr.stable.script.Node;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import java.awt.Image;
import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * 格子运算引擎。以单元格为计算单位，并且自己维护计算顺序。
 * 底层执行
 * Sheet executer that turns each chart definition in a cell into chart data and paints it.
 */
public class SE extends SheetExecuter {
    /**
     * Template report given to init; the form element case constructors pass null here.
     * dealWithBlock reads its book as the table data source and hands it to the header and footer
     * pass, and the shrink pass reads its report settings through ReportUtils.
     */
    private TemplateReport tplReport;
    // Sheet实例
    private TemplateElementCase elementCase;

    /**
     * 报表行数
     */
    private int rowCount;
    /**
     * 报表列数
     */
    private int columnCount;
    /**
     * 带浮动元素的行数
     */
    private int row_count_with_floatelem;
    /**
     * 带浮动元素的列数
     */
    private int col_count_with_floatelem;

    // 格子的族谱。
    // 单元格的血缘关系, 按 [row][column] 存放
    private FamilyMember[][] genealogy;
    // 每个格子对应的BEB
    /**
     * 半成品二维数组
     */
    private BEB[][] be_beb_2D;
    // 标记，表示当前该格子是否已计算完毕。
    private boolean[][] states;
    // 整个sheet的Box二维数组
    private Box2DCase boxCase;

    /**
     * Filled by buildGenealogyAndCheckSheetExecuteSequence with one FamilyMember per template
     * cell, indexed [row][column]; positions with no cell stay null. The array itself is returned,
     * and releaseSE sets the field to null.
     */
    public FamilyMember[][] getGenealogy() {
        return genealogy;
    }

    /**
     * Indexed [row][column] like the genealogy and filled by init_be_beb_2D.
     * refresh_be_array_relation later replaces the BE arrays inside these BEBs as parent cells
     * expand, so callers see the current expansion. The field is null after releaseSE has run with
     * a Box2DCase present and exportFull false.
     */
    public BEB[][] getBe_beb_2D() {
        return be_beb_2D;
    }

    // 正在计算的格子,用于检测死循环
    // 正在执行的单元格 ColumnRow 列表
    private List executing_columnrow_list = new ArrayList();

    /**
     * true表示支持高级报表分析(如单元格的左右父格定位), 由授权决定
     */
    private static boolean advancedAnalysis = true;

    static {
        // Evaluated once when the class loads, from the license bytes and the advanced formula
        // feature; when false, resolveColumnRow throws RegistEditionException for a reference that
        // names a left or up location.
        advancedAnalysis = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.ADVANCED_FORMULA.support();
    }

    // 带参数的数据集名及其已用过的参数列表
    private Map new_ds_map = new HashMap();//（名称， BEB）
    // 分隔符
    private static final String new_ds_identifier = "_$_";

    // Box的工厂
    private BoxFactory boxFactory;

    /**
     * Each constructor stores at most one of the three sequence executers and leaves the others
     * null, which is why _execute_cal, dealChartList and getECName test each one before use.
     */
    private SheetSequenceExecuter ssExecuter;
    private BlockSequenceExecuter bsExecuter;
    /**
     * 元素集计算集合
     */
    private FormECSequenceExecuter ecExecuter;

    /**
     * Exposed through getWrite_relation_map; releaseSE drops it together with be_beb_2D when a
     * Box2DCase exists and exportFull is false.
     */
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

    /**
     * Handed to the calculator under ExTool.TAG in expandElement and passed to presents, hyperlink
     * groups and actor.buildRelation while result cells are built; releaseSE sets it to null.
     */
    private ExTool ex_tool = new ExToolExecutor(this);
    /**
     * Private identity keys for calculator attributes. Only code holding these objects can read
     * the values back.
     * Plain objects used as identity keys for calculator attributes, so they cannot clash with any
     * other attribute key.
     */
    private final static Object CUR_SE = new Object();
    /**
     * Key for a LinkedList used as a stack of the PE or BoxCE under evaluation. Code pushes a box
     * before evaluating a formula in its context and removes it afterwards; current_cc_PE reads
     * the last element and last_cur_cc_BE the nearest BE.
     */
    private final static Object PE_CC_LIST = new Object();
    /**
     * Key for a HashSet created in init and passed unchanged to the cc_ce_array calls made by this
     * SE.
     */
    private final static Object BE_CC_SET = new Object();
    /**
     * Key for a HashMap from a BE to the source row array a data set function picked for it;
     * dealWithBENormal and dealWithSubReport read it to give the extend box they build for that BE
     * its rows, and get null when no function ran.
     */
    private final static Object BE_CC_ROWS_MAP = new Object();

    public ExTool getEx_tool() {
        return ex_tool;
    }

    /**
     * Worksheet constructor without a sheet sequence executer; the table data source is taken from
     * the sheet's book.
     */
    public SE(WorkSheet report, Map parameterMap) {
        this(report, parameterMap, null);
    }

    /**
     * init must run first, because it creates the calculator in which the ElementCase attribute is
     * then stored.
     */
    protected SE(WorkSheet tplEC, Map parameterMap, SheetSequenceExecuter ssExecuter) {
        super(parameterMap);
        this.init(tplEC, parameterMap, tplEC.getBook());
        this.elementCase = tplEC;
        this.ssExecuter = ssExecuter;
        calculator.setAttribute(ElementCase.class, tplEC);
    }

    /**
     * Form element case variant: init receives a null report, so tplReport stays null and the
     * given table data source is the one the calculator holds.
     */
    public SE(FormElementCase tplEC, Map parameterMap, SheetSequenceExecuter ssExecuter, TableDataSource tableDataSource) {
        super(parameterMap);
        this.init(null, parameterMap, tableDataSource);
        this.elementCase = tplEC;
        this.ssExecuter = ssExecuter;
        calculator.setAttribute(ElementCase.class, tplEC);
    }

    /**
     * Same as the previous constructor but tied to a form element case sequence executer, which
     * _execute_cal and getECName consult.
     */
    public SE(FormElementCase tplEC, Map parameterMap, FormECSequenceExecuter ecExecuter, TableDataSource tableDataSource) {
        super(parameterMap);
        this.init(null, parameterMap, tableDataSource);
        this.elementCase = tplEC;
        this.ecExecuter = ecExecuter;
        calculator.setAttribute(ElementCase.class, tplEC);
    }

    /**
     * Worksheet constructor that takes an explicit table data source instead of the sheet's book.
     */
    public SE(WorkSheet tplEC, Map parameterMap, SheetSequenceExecuter ssExecuter, TableDataSource tableDataSource) {
        super(parameterMap);
        this.init(tplEC, parameterMap, tableDataSource);
        this.elementCase = tplEC;
        this.ssExecuter = ssExecuter;
        calculator.setAttribute(ElementCase.class, tplEC);
    }

    /**
     * Poly block constructor; the block becomes the element case, and the block sequence executer
     * checks formula references across blocks.
     */
    public SE(TemplateReport report, PolyECBlock tplBlock, Map parameterMap, BlockSequenceExecuter bsExecuter) {
        super(parameterMap);
        this.init(report, parameterMap, report.getBook());
        this.elementCase = tplBlock;
        this.bsExecuter = bsExecuter;
        calculator.setAttribute(ElementCase.class, tplBlock);
    }

    /**
     * Creates the calculator and installs the per-run collections as attributes, so code that only
     * reaches the calculator can find this SE, the evaluation stack and the row map. The LNS
     * namespace is pushed before the parameter map namespace.
     */
    private void init(TemplateReport report, Map parameterMap, TableDataSource tableDataSource) {
        this.tplReport = report;
        calculator = Calculator.createCalculator();
        // A String fr_locale parameter becomes a Locale stored under __locale__; a value of
        // another type would fail this cast.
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

        calculator.pushNameSpace(new LNS(this));

        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));
    }

    /**
     * Runs both phases; the start time from the expansion phase is carried into execute4ECReport
     * so the final log line covers the whole run.
     */
    public ResultECReport execute(Actor actor) {
        long startTime = execute4Expand(actor);
        return execute4ECReport(actor, startTime);
    }

    @Override
    public long execute4Expand(Actor actor) {
        // The returned start time is later passed to release, which logs the elapsed milliseconds.
        long startTime = System.currentTimeMillis();
        _execute(actor);
        return startTime;
    }


    @Override
    public ResultBlock execute4Poly(Actor actor, long startTime) {
        // The element case must be a PolyECBlock here, as set by the poly block constructor;
        // release runs after the block is built, so the table data is still open while cells are
        // converted.
        ResultECBlock res_block = boxCase.toBlock((PolyECBlock) elementCase, actor);
        release(actor, startTime);

        return res_block;
    }

    /**
     * Calculates the cells without sorting or layout and streams the boxes of the cell at row 0,
     * column 0 and of its left descendants to the job, one value per template column. The finally
     * block releases table data and structures even when the job throws.
     */
    public void execute4SimpleCal(Actor actor, BEBSingleRowJob job) throws Exception {
        _execute4S(actor);
        try {
            // The Object array is sized to the number of template columns and reused for every
            // callback, so a job that keeps a row must copy it.
            intoBE(be_beb_2D[0][0].get_be_array(), be_beb_2D[0].length, job,
                    new Object[be_beb_2D[0].length]);
        } finally {
            releaseTableData();
            releaseSE(false);
        }
    }

    /**
     * Walks the boxes of the first cell. With one column the job gets each value and a
     * Primitive.NULL value ends the walk. With more columns each box fills slot 0 and descends
     * into its left son BEs. For example two columns where box A has sons B1 and B2 call the job
     * with [A, B1] and then [A, B2].
     */
    private void intoBE(BE[] bes, int colSize, BEBSingleRowJob job, Object[] objs) throws Exception {
        for (int i = 0; i < bes.length; i++) {
            BE be = bes[i];
            for (int j = 0; j < be.ce_array.length; j++) {
                BoxCE ce = be.ce_array[j];
                objs[0] = getTrueCellValue(ce);
                if (colSize == 1) {
                    if (objs[0] == Primitive.NULL) {
                        return;
                    }
                    job.doJob(objs);
                } else {
                    // A NULL parent value whose single son BE holds a single box ends the whole
                    // walk through the return, not just the current box.
                    if (ce.getLeftSonBes() != null) {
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
     * Fills slot col from each box of the given BEs; at the last column the job runs, otherwise
     * the left sons of the box fill the next slot. Slots after col keep values from the previous
     * branch until they are overwritten.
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
     * Formula boxes report their computed result rather than the Formula object itself.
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
        // The box factory must exist before init_be_beb_2D, because initBEB creates every BE
        // through it.
        boxFactory = actor.createBoxFactory();
        // Default parents are computed before the genealogy, which reads the left and up parent
        // positions from each cell's expand attribute.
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

        // Needs the genealogy; every BEB created here starts with a single BE linked to the first
        // BEs of its parents.
        this.init_be_beb_2D();
        // states is indexed [row][column] and marks finished cells, so repeated
        // calculateCellElement calls return at once.
        this.states = new boolean[rowCount][columnCount];

        // The sequence executers check the hunted references against this SE before any cell is
        // calculated.
        if (this.ssExecuter != null) {
            this.ssExecuter.checkTargetExecuteSequence(silList, this);
        }
        if (this.bsExecuter != null) {
            this.bsExecuter.checkTargetExecuteSequence(bilList, this);
        }
        if (this.ecExecuter != null) {
            this.ecExecuter.checkTargetExecuteSequence(bilList, this);
        }
        // Index 0 is true when pre_calculate already filled the BEBs from the data model, in which
        // case calculateCellElement skips refreshing BE relations; index 1 reports list mode and
        // is returned for the level computation in ex.
        boolean[] isPreCal_and_isAllList = this.pre_calculate(actor);
        Iterator ceIt = this.elementCase.cellIterator();
        while (ceIt.hasNext()) {
            TemplateCellElement ce = (TemplateCellElement) ceIt.next();
            // Cells with a non-zero sort order are collected for dealWithSortAfterCalculate, which
            // needs every value computed first.
            if (this.needSortedAfterCal(ce)) {
                sort_cell_list.add(ce);
            }
            // calculateCellElement recurses into parents first and returns at once for finished
            // cells, so a cell already reached as another cell's parent is not calculated twice.
            this.calculateCellElement(ce, isPreCal_and_isAllList[0]);
        }
        return isPreCal_and_isAllList[1];
    }

    /**
     * 构建出BEB2D数组
     */
    void init_be_beb_2D() {
        // Sized from the element case like the genealogy; initBEB stores into this array and
        // returns stored BEBs, so a parent reached from several children is created once.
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
     * Calculation only: no after-calculation sort and no Box2DCase. The sort list is filled and
     * then discarded.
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
        // Registers this SE with the live data model utilities before any data set is opened.
        SynchronizedLiveDataModelUtils.put(this);
        FRContext.getLogger().info(Inter.getLocText("INFO-Start_Executing_Report"));
        List sort_cell_list = new ArrayList(8);
        boolean isprecal = _execute_cal(actor, sort_cell_list);
        // Sorting runs from the last collected cell back to the first, after every cell value
        // exists.
        for (int i = sort_cell_list.size() - 1; i >= 0; i--) {
            TemplateCellElement ce = (TemplateCellElement) sort_cell_list.get(i);
            this.dealWithSortAfterCalculate(ce);
        }
        //释放掉sort_cell_list的指针
        sort_cell_list = null;
        //根据be_beb2d，构建box的elementCase
        this.boxCase = new Box2DCase(rowCount, columnCount);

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
        // Pre-calculation is attempted only when the actor asks for it; the pair {false, false}
        // means normal calculation.
        if (!actor.willPreCalculate()) {
            return default_wrong_returnValue;
        }
        boolean[] default_right_returnValue = {false, false};
        Iterator ceIt = this.elementCase.cellIterator();
        Iterator floatelementIt = this.elementCase.floatIterator();
        // Any float element disables pre-calculation.
        if (floatelementIt.hasNext()) {
            return default_wrong_returnValue;
        }
        ArrayList grouper_list = new ArrayList();
        ArrayList column_index_list = new ArrayList();//TableDataColumn
        int[] startRowColumn = {-1, -1};
        int lastColumn = -1;
        String dsName = "";
        // The template qualifies only when it has no formula or chart cells, its other cells with
        // an expand attribute have direction 2, and its DSColumn cells pass checkDsCondition.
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
                // An empty name from checkDsCondition rejects the whole template; otherwise
                // lastColumn advances so the next DSColumn must sit in the adjacent column.
                // DSColumns in columns 0, 1 and 2 of one row pass, while columns 0 and 2 fail
                // because their distance is 2.
                dsName = this.checkDsCondition(ce, startRowColumn, lastColumn, dsName, default_right_returnValue, grouper_list, column_index_list, ds);
                if (StringUtils.isEmpty(dsName)) {
                    return default_wrong_returnValue;
                }
                lastColumn = ce.getColumn();
            }
        }
        // No DSColumn cell found means there is nothing to pre-calculate.
        if (startRowColumn[0] == -1 || StringUtils.isEmpty(dsName)) {
            return default_wrong_returnValue;
        }
        // Becomes the index before the first non-function grouper. For groupers [F, F, R] it is 1;
        // for [R, F] it is -1 because 0 - 1 is -1; with function groupers only it stays -1.
        int function_group_end = -1;
        int len = column_index_list.size();
        default_right_returnValue[0] = true;
        DataModel rs = __s_name2ResultSet(dsName);
        // An empty data model or no collected column ends pre-calculation.
        if (rs == DataModel.EMPTY_DATAMODEL || len == 0) {
            return default_wrong_returnValue;
        }
        int[] column_array = new int[len];
        Grouper[] grouperArray = new RecordGrouper[len];
        boolean[] isAllListArray = new boolean[len];
        for (int i = 0; i < len; i++) {
            TableDataColumn tc = (TableDataColumn) column_index_list.get(i);
            // Column names collected by checkDsCondition are resolved to indexes in the fetched
            // data model.
            column_array[i] = tc.getColumnIndex(rs, calculator);
            RecordGrouper rg = (RecordGrouper) grouper_list.get(i);
            grouperArray[i] = rg;
            boolean isFunctionGrouper = rg instanceof FunctionGrouper;
            if (isFunctionGrouper) {
                isAllListArray[i] = ((FunctionGrouper) rg).getDivideMode() == 1;
            } else {
                if (function_group_end == -1) {
                    function_group_end = i - 1;
                }
            }
        }
        boolean isAllSameValue = true;
        boolean isList = isAllListArray[0];
        // The divide-mode flags must agree across the columns; mixed values cancel
        // pre-calculation, and the shared value chooses list mode or group mode.
        for (int i = 0; i < len; i++) {
            if (isAllListArray[i] != isAllListArray[0]) {
                isAllSameValue = false;
                break;
            }
        }
        if (!isAllSameValue) {
            return default_wrong_returnValue;
        }
        // Group mode calls iterateResultSet4Group, which AbstractDBDataModel provides; the check
        // is made before either mode runs.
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
            // An exception while filling is printed and turns the result into the failure pair, so
            // the caller receives the normal-calculation flags.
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
        // Returns the data set name when the cell can join the pre-calculated run and an empty
        // string otherwise. Rejections come from a non-default expand attribute, another row or a
        // non-adjacent column, non-empty DSColumn attributes, a second data set name, a custom
        // grouper, an inner or non-default function grouper, or a repeated column. The grouper is
        // added before the column check; the caller abandons pre-calculation on an empty result,
        // so that extra entry is not read.
        CellExpandAttr ca = ce.getCellExpandAttr();
        //放弃掉简单expand
        if (this.isExpandDefault(ca)) {
            return "";
        }
        // The first accepted DSColumn fixes the start row and column; later cells must share the
        // row and sit one column from the previous DSColumn.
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
        grouper_list.add(rg);

        //不支持字段重复的
        int len = column_name_list.size();
        // Compares column names, so the same field used twice in the row rejects the template.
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
        // A null attribute gives false, so cells without expand attributes are acceptable; a true
        // result makes checkDsCondition reject the cell.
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
        // Fills the BEBs of consecutive template columns straight from the data model, one
        // BoxCE_Extend per data row in the first BE of each column. If the row count cannot be
        // read it stays 0 and each BE gets an empty array. Three data rows and two columns give
        // two BEs of 3 boxes, the j-th box carrying the rows array {start row + j}.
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
            int cc_array_length = rowCount;
            BoxCE_Extend[] ce_array = new BoxCE_Extend[cc_array_length];
            for (int j = 0; j < cc_array_length; j++) {
                int row = j + startRowColumn[0];
                int[] rows = {row};
                try {
                    Object value = rs.getValueAt(j, column_index[i]);
                    ce_array[j] = this.boxFactory.createBoxCEExtend(rows, value, be_array[0]);
                } catch (TableDataException e) {
                    // A failed read leaves that slot of the box array null.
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
        // Fills grouped columns from one pass over the data model. iterateResultSet4Group returns
        // one GroupColumnMap per column, keyed by the concatenated group values of the earlier
        // columns. parentValueList holds those prefixes in BE order and be_array[j] is filled
        // under prefix j, so the loop relies on the j-th BE of a column matching the j-th prefix
        // after refresh_be_array_relation has expanded the previous column.
        AbstractDBDataModel rsTemp = (AbstractDBDataModel) rs;
        Object[] o = null;
        try {
            o = rsTemp.iterateResultSet4Group(column_array, function_group_end, grouperArray);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }


        // Starts with the empty prefix, matching the single BE of the first column.
        ArrayList parentValueList = new ArrayList();
        parentValueList.add("");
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
                        // Within the function-grouped columns, and in every column when the index
                        // is -1, the prefix grows by the group value: column 0 values A and B give
                        // prefixes A and B, and an inner value x under B gives Bx. Later columns
                        // repeat the parent prefix without extending it.
                        if (function_group_end == -1 || i <= function_group_end) {
                            temp.add(parentValue + value);
                        } else {
                            temp.add(parentValue);
                        }
                    }
                    be_array[j].cc_ce_array(ce_array);
                }

            }
            // When no group was found under any prefix, every BE of the column receives one NULL
            // box with empty rows.
            if (temp.size() == 0) {
                //temp里最后为空
                for (int j = 0; j < be_array.length; j++) {
                    be_array[j].cc_ce_array(new BoxCE[]{this.boxFactory.createBoxCEExtend(new int[0], Primitive.NULL, be_array[j])});
                }
            }
            parentValueList = temp;
            // Expands the BEs below this column to one per box before the next iteration indexes
            // them by prefix.
            this.refresh_be_array_relation(be_array);
        }
    }


    /**
     * Releases the table data, lets the actor release this SE, and logs the time since startTime.
     */
    private void release(Actor actor, long startTime) {
        this.releaseTableData();
        actor.release(this);
        long endTime = System.currentTimeMillis();
        FRContext.getLogger().info(Inter.getLocText("INFO-End_Executing_Report") + "\t" + Inter.getLocText("INFO-Time_Taken") + ":" + (endTime - startTime) + "ms!");
    }


	// 释放结构，便于垃圾回收器回收
	public void releaseSE(boolean exportFull) {

		// Drops references so the large structures can be collected; the calculator is set to
		// null, so nothing on this SE can be evaluated afterwards.
		this.elementCase = null;
		this.calculator = null;
		this.parameterMap = null;
		// 击溃族谱
		this.genealogy = null;

		// 释放计算状态
		this.states = null;

		// With exportFull false, each anchor box in the grid loses its BE links and the BEB array
		// and write relation map are dropped; with exportFull true those links and arrays stay in
		// place.
		if (!exportFull && boxCase != null) {
			int boxs2D_len = this.boxCase.boxs2D.length;
			for (int row = 0; row < boxs2D_len; row++) {
				int boxs2D_row_len = this.boxCase.boxs2D[row].length;
				for (int col = 0; col < boxs2D_row_len; col++) {
					BoxCE box_ce = this.boxCase.boxs2D[row][col];
					// Only the anchor slot of a spanning box is handled, so each box is unlinked
					// once.
					if (box_ce != null && box_ce.getColumn() == col && box_ce.getRow() == row) {
						box_ce.setBeFrom(null);
						box_ce.setLeftSonBe(null);
					}
				}
			}
            this.be_beb_2D = null;
            this.write_relation_map = null;
        }

        this.ssExecuter = null;
        this.bsExecuter = null;
        this.ex_tool = null;
        this.boxCase = null;
        this.executing_columnrow_list = null;
        this.new_ds_map = null;
    }

	/**
	 * 预读SheetElementCase的每个格子,创建族谱。<br/>
	 * <p/>
	 * 1. 检查权限控件。<br/>
	 * 2. 创建族谱。<br/>
	 *
	 * @return 公式中找到的SIL及BIL列表
	 */
	List[] buildGenealogyAndCheckSheetExecuteSequence() {

		// 创建族谱，树状图
		genealogy = new FamilyMember[elementCase.getRowCount()][elementCase
				.getColumnCount()];

		// Cells whose family member is being built; shared across the recursive buildFamilyMember
		// calls to detect parent cycles.
		Set<CellElement> ce_ccing = new HashSet<CellElement>();

		// 遍历所有的格子
		Iterator ceIt = elementCase.cellIterator();

		List silList = new ArrayList();
		List bilList = new ArrayList();

		// 检查权限控件,得到执行的SIL Index 及Block Index List
		String[] roleList = PrivilegeManager.getRoleFromCalculator(calculator);

		// Row, column and float element privileges are applied before the cells are visited, so
		// hidden rows and columns already have zero size.
		checkElementCasePrivilege(roleList);

		while (ceIt.hasNext()) {

			TemplateCellElement ce = (TemplateCellElement) ceIt.next();

			// 检查权限控件.
			if (ce != null) {

				CellPrivilegeControl cpc = ce.getCellPrivilegeControl();

				// A hidden cell becomes an empty string with the default style, so its former
				// formula is neither hunted nor calculated.
				if (cpc.checkInvisible(roleList)) {// 没有权限
					// 格子设成无格式和空格.
					ce.setValue("");
					ce.setStyle(Style.DEFAULT_STYLE);

				} else {

					Object new_value;
					// A role-specific value replaces the cell value before parsing, so the hunted
					// references come from the value that will be calculated.
					if ((new_value = cpc.getNewValueFromRole(roleList)) != null) {// 有新公式类型
						// 设置新公式
						ce.setValue(new_value);

					}

					Object value = ce.getValue();

					if (value instanceof Formula) {
						try {
							// Parsing here only collects references to other sheets and blocks; a
							// parse error is logged and the cell still enters the genealogy.
							Expression ex = calculator.parse(((Formula) value).getContent());
							ex.trav4HuntSIL(silList);
							ex.trav4HuntBIL(bilList);
						} catch (ANTLRException e) {
							FRContext.getLogger().error(e.getMessage(), e);
						}
					}

				}

			}

			// Runs for every cell, hidden or not; buildFamilyMember returns the stored member for
			// cells already built as another cell's parent.
			buildFamilyMember(ce, ce_ccing);

		}

		return new List[]{silList, bilList};
	}

	private void checkElementCasePrivilege(String[] roleList) {
		// 隐藏没权限的行,列
		hideNoPrivilegeColumnRow(roleList);
		removeNoPrivilegeFloatElement(roleList);
	}

	/*
	 * 隐藏没权限的行,列
	 */
	private void hideNoPrivilegeColumnRow(String[] roleList) {
		int len = elementCase.getColumnCount();
		for (int i = 0; i < len; i++) {
			ColumnRowPrivilegeControl cpc = elementCase.getColumnPrivilegeControl(i);
			if (cpc.checkInvisible(roleList)) {
				elementCase.setColumnWidth(i, UNIT.ZERO);
			}
		}
		int len1 = elementCase.getRowCount();
		for (int j = 0; j < len1; j++) {
			ColumnRowPrivilegeControl cpc = elementCase.getRowPrivilegeControl(j);
			if (cpc.checkInvisible(roleList)) {
				elementCase.setRowHeight(j, UNIT.ZERO);
			}
		}
	}

	private void removeNoPrivilegeFloatElement(String[] roleList) {
		Iterator it = elementCase.floatIterator();
		// Names are collected first and removed after the loop, so the element case is not changed
		// while its float iterator is open.
		ArrayList<String> to_be_remove = new ArrayList<String>();
		while (it.hasNext()) {
			FloatElement fe = (FloatElement) it.next();
			if (fe.getFloatPrivilegeControl().checkInvisible(roleList)) {
				to_be_remove.add(fe.getName());
			}
		}

		int len = to_be_remove.size();
		for(int i = 0; i < len; i++){
			elementCase.removeFloatElement(to_be_remove.get(i));
		}

	}


	/**
	 *
	 * 递归的建立一个Cell的族谱。<br/>
	 * 是一个递归方法.<br/>
	 *
	 * @param ce         格子单元.
	 * @param ce_ccing 正在建立,检测哪个cell死循环的.以前正在建立的Cell,不应该是此次建立的对象.<br/>
	 * @throws DeathCycleException 解析族谱时,死循环异常.
	 * @return 返回本格的族谱.
	 */
	private FamilyMember buildFamilyMember(TemplateCellElement ce,
										   Set<CellElement> ce_ccing) {

		if (ce == null) {
			return null;
		}

		// 如果已经建立这个格子的族谱了
		if (genealogy[ce.getRow()][ce.getColumn()] != null) {
			return genealogy[ce.getRow()][ce.getColumn()];
		}

		// 检测死循环包括进去
		if (ce_ccing.contains(ce)) {// 建立本格子族谱时遇到了自己,必死循环.
			// The repeated cell is added again so the exception message shows the loop. With A1
			// having left parent B1 and B1 having up parent A1, building A1 adds A1, building B1
			// adds B1, and reaching A1 again throws.
			ce_ccing.add(ce);
			throw new DeathCycleException(Inter
					.getLocText("NS_exception_deathCircle")
					+ ce_ccing);
		}

		ce_ccing.add(ce);

		// 得到扩展的属性引用,例如定义了父亲格子.
		CellExpandAttr attr = (CellExpandAttr) ce.getCellExpandAttr();
		FamilyMember leftParent = null;
		FamilyMember upParent = null;

		ColumnRow parent_columnrow;

		if ((parent_columnrow = attr.getLeftParentColumnRow()) != null) {// 有左父格子
			TemplateCellElement parent = elementCase.getTemplateCellElement(
					parent_columnrow.column, parent_columnrow.row);

			leftParent = buildFamilyMember(parent, ce_ccing);

		}

		if ((parent_columnrow = attr.getUpParentColumnRow()) != null) {// 有上父格子
			TemplateCellElement parent = elementCase.getTemplateCellElement(
					parent_columnrow.column, parent_columnrow.row);

			upParent = buildFamilyMember(parent, ce_ccing);

		}

		FamilyMember member = new FamilyMember(ce, leftParent, upParent);

		// 建立完毕
		genealogy[ce.getRow()][ce.getColumn()] = member;

		// 从死循环侦测器中移除 该CELL
		ce_ccing.remove(ce);

		// 给父兄赋值.
		if (leftParent != null) {
			// 左老爸收养新孩子
			if (leftParent.sons == null) {
				leftParent.sons = new ArrayList();
			}

			// sons keeps build order; initBEB uses a son's position in this list as its slot in
			// the parent BE's sons array. A cell whose left and up parent are the same member is
			// added twice, once per side.
			leftParent.sons.add(member);
		}
		if (upParent != null) {
			// 上老爸收养新孩子
			if (upParent.sons == null) {
				upParent.sons = new ArrayList();
			}

			upParent.sons.add(member);
		}

		return member;
	}

	/**
	 *
	 * 递归的初始化BE,并关联其左父、上父的BE.<br/>
	 *
	 * @param member 作为儿子的单元格
	 * @return 该格子对应的BEB
	 */
    private BEB initBEB(FamilyMember member) {

        if (member == null) {
            return null;
        }

        TemplateCellElement current = member.current;

        // Memoized through be_beb_2D, so a BEB shared by several children is built once.
        BEB be_beb = this.be_beb_2D[current.getRow()][current.getColumn()];

        if (be_beb != null) {

            return be_beb;
        }


        BE left_be = null;
        BE up_be = null;
        int left_index = -1;
        int up_index = -1;

        if (member.leftParent != null) {
            // 得到左老爸的BE,收养我.这就是爸爸了.
            left_be = this.initBEB(member.leftParent).get_be_array()[0];
            // indexOf here and lastIndexOf for the up side pick different slots when the same
            // parent lists this member twice, once as left and once as up parent.
            left_index = member.leftParent.sons.indexOf(member);
        }

        if (member.upParent != null) {
            // 得到上老爸的BE,收养我.这就是爸爸了.
            up_be = this.initBEB(member.upParent).get_be_array()[0];
            // Each parent BEB holds a single BE at this stage, so linking to index 0 reaches the
            // parent's BE.
            up_index = member.upParent.sons.lastIndexOf(member);
        }

        // 创建一个此格子对应的身体元素,并有上左爸爸收养.
        BE be = boxFactory.createBE(left_be, up_be);

        be_beb = this.be_beb_2D[current.getRow()][current.getColumn()] = new BEB(new BE[]{be}, current);

        be_beb.setTemplateElementCase(elementCase);
        // 生成他的孩子数组.
        if (member.sons != null) {

            // Sized to the family's son count so each child can place itself at its index when it
            // is built.
            be.sons = new BE[member.sons.size()];
        }

        // The parent's sons array already exists, because the parent BEB was built, with its sons
        // array, before this one.
        if (left_be != null) {
            // 左爸爸用左孩子收养,我为BE.
            left_be.sons[left_index] = be;
        }

        // 上爸爸用上孩子收养,我为BE.
        if (up_be != null) {
            up_be.sons[up_index] = be;
        }

        return be_beb;
    }


    /**
     * @param ce         cell对象值
     * @param isPreLoad 是否为预加载,预加载时不刷新BE的关联
     */
	private void calculateCellElement(TemplateCellElement ce, boolean isPreLoad) {

		if (ce == null) {
			return;
		}

		// Finished cells return at once; the flag is set at the very end, after relations are
		// refreshed.
		if (states[ce.getRow()][ce.getColumn()]) {// 这个格子计算完了.
			return;
		}

		ColumnRow columnrow = ColumnRow.valueOf(ce.getColumn(), ce.getRow());

		// The current position is set before parameter values and parent calculations; parents set
		// their own position when they run, and this cell's BEs set it again for formulas.
		calculator.setCurrentColumnRow(columnrow); // 告诉运算器,目前正在计算xx

		// Meeting a cell that is still on the stack means a reference cycle; the cell is appended
		// so the message shows the whole path, such as [A1, B1, A1].
		if (executing_columnrow_list.contains(columnrow)) { // 检测死循环包括进去
			executing_columnrow_list.add(columnrow);
			throw new DeathCycleException(Inter
					.getLocText("NS_exception_deathCircle")
					+ executing_columnrow_list);
		}

		executing_columnrow_list.add(columnrow);

		List parameterList = new ArrayList();

		// Parameters found in highlight conditions and DSColumn conditions take their values from
		// the parameter map; names missing from the map keep their current value.
		__getCellElementParameters(ce, parameterList);

		__setParameterValues(parameterList);

		parameterList.clear();

		FamilyMember ce_member = genealogy[ce.getRow()][ce.getColumn()];

		// 先计算左边
		if (ce_member != null && ce_member.leftParent != null) {
			// The left parent, then the up parent, are calculated first, so this cell's BEs
			// already hang under expanded parents.
			calculateCellElement(ce_member.leftParent.current, isPreLoad);
		}

		// 再算上边.
		if (ce_member != null && ce_member.upParent != null) {
			calculateCellElement(ce_member.upParent.current, isPreLoad);
		}

		// returnNull false gives an empty BEB for positions outside the template, which leaves
		// nothing to calculate.
		BEB beb = getBEB5BEB2D(columnrow, false);

		BE[] be_array = beb.get_be_array();

		Set be_cc_set = (Set) calculator.getAttribute(BE_CC_SET);

		LinkedList pe_cc_list = (LinkedList) calculator.getAttribute(PE_CC_LIST);

		SE current_se = (SE) calculator.getAttribute(CUR_SE);

		String cellName = calculator.getCurrentSheetColumnRow();

		PerformanceManager.getRecorder().beginRecordCellCalculateTime(cellName);

		long begin = System.nanoTime();
		int len = be_array.length;
		// Each BE computes its own box array with the shared calculator state; the elapsed
		// nanoseconds are recorded for the cell.
		for(int i = 0; i < len; i++){
			be_array[i].cc_ce_array(calculator, be_cc_set, pe_cc_list, current_se);
		}
		long end = System.nanoTime();

		PerformanceManager.getRecorder().endRecordCellCalculateTime(cellName, end - begin);

		// Skipped in pre-calculated runs; otherwise the children of this cell get one BE per
		// computed box before they are calculated.
		if (!isPreLoad) {
			refresh_be_array_relation(be_array);
		}

		// Removed from the stack and marked finished only on normal completion; an exception
		// escaping above skips both steps.
		this.executing_columnrow_list.remove(columnrow);

		this.states[columnrow.row][columnrow.column] = true;
	}

	/**
	 * 计算扩展单元格的排序.
	 * 此时已经计算了该单元格的值了.<br>
	 *
	 * @param ce         需要排序的单元格。
	 */
	private void dealWithSortAfterCalculate(TemplateCellElement ce) {

		if (ce == null) {
			return;
		}

		CellExpandAttr attr = ce.getCellExpandAttr();

		String statement = attr.getSortFormula();

		// A leading = is stripped so the sort formula may be written either way; a blank formula
		// means no sort even when an order is set.
		if (statement != null && statement.startsWith("=")) {
			statement = statement.substring(1);
		}

		if (StringUtils.isBlank(statement)) {
			return;
		}

		BEB beb = this.getBEB5BEB2D(ce.getColumn(), ce.getRow(), false);

		BE[] be_array = beb.get_be_array();

		if (ArrayUtils.isEmpty(be_array)) {
			return;
		}

		// Each BE is sorted on its own, so boxes do not move between parent groups.
		for (int i = 0; i < be_array.length; i++) {

			BoxCE[] ces = be_array[i].ce_array;
			BoxCEComparable[] comparables;

			if (ces == null || ces.length <= 1) {
				continue;
			}

			comparables = new BoxCEComparable[ces.length];

			// Each box is pushed as the current PE and its value bound as the current value while
			// the sort formula runs, so the formula sees that box's context.
			LinkedList cur_pe_list = (LinkedList) calculator.getAttribute(PE_CC_LIST);
			CurrentValueNameSpace cvns = new CurrentValueNameSpace(null);
			calculator.pushNameSpace(cvns);

			int len = ces.length;
			for(int j = 0; j < len; j++){

				Object comparable = null; // 比较因子

				cur_pe_list.add(ces[j]);//用于保存当前expand结果的详细引用

				cvns.setCurrentValue(ces[j].getValue());

				try {
					// An evaluation error leaves the key null for that box.
					comparable = calculator.evalValue(statement);

				} catch (UtilEvalError e) {
					String message = "error happens at After-Expand.sort" + "\nformula expression is "
										+ statement + "\nerror message is " + e.getMessage();
					FRContext.getLogger().error(message , e);
				}

				cur_pe_list.removeLast();

				comparables[j] = new BoxCEComparable(ces[j], comparable); //封闭Cell 对应前值
			}

			calculator.removeNameSpace(cvns);
			// Arrays.sort on objects is stable, so boxes with equal keys keep their computed
			// order.
			Arrays.sort(comparables, new BoxCEComparableComparator(attr.getOrder()));//按照格式

			int len1 = comparables.length;
			for(int j = 0; j < len1; j++){

				// Result indexes are renumbered from 1 in the new order; for keys 3, 1, 2 ordered
				// by the key, the boxes holding 1, 2 and 3 get indexes 1, 2 and 3.
				ces[j] = comparables[j].getCe();
				// 基于单个be重新排序后，需要纪录重排序以后的序号
				ces[j].mark_result_index(j + 1);
			}

		}
	}

	/**
	 * Order 0 means no sort; a cell without an expand attribute is not sorted.
	 */
	private boolean needSortedAfterCal(TemplateCellElement ce) {

		if (ce != null) {

			CellExpandAttr attr = ce.getCellExpandAttr();
			return attr != null && attr.getOrder() != 0;
		}

		return false;
	}

	/**
	 * 处理条件属性。
	 *
	 * @param be  对应的BE
	 * @param dsColumn 对应的bedsColumn代表 条件属性
	 * @return 经过过滤后的BoxCE数组
	 */
	protected BoxCE[] dealWithBEDSColumn(BE be, DSColumn dsColumn) {

		// Turns a data column cell into boxes for one BE. The data model comes from
		// dealWithDsName, then from a data set a left or up parent expanded from, then from a
		// parameter-keyed copy, then from the plain name. Source rows are restricted by the
		// parents, grouped, filtered and sorted by the DSColumn, and each resulting group becomes
		// one BoxCE_Extend carrying its rows.
		String dsName = dsColumn.getDSName();

		// 看看这个DSColumn的cell是否有具体的数据集名，有就改成具体的数据集名
		Object[] res = dealWithDsName(dsName);
		dsName = (String) res[0];
		DataModel rs = (DataModel) res[1];

		//对于从条件属性获得的只是名字还没有对应DataSet的，需要按照一定顺序来寻找其具体的数据集
		if (rs == null) {
			// 1.不要求重选时，看是不是从左父、上父的扩展cell得到的数据集
			// 2.数据集带参数时，按参数取得对应的数据集
			// 3.否则直接按名字取得数据集
			if (!dsColumn.isReselect()) {
				// Without reselect, a parent that expanded from the same data set name supplies
				// its data model, so this cell groups within the parent's rows.
				rs = cc_be_source_resultset(be, dsName);
			}
			if (rs == null) {
				if (dsColumn.getParameters().length > 0) {
					long begin = System.nanoTime();

					// A DSColumn with parameters gets one data model per distinct parameter set;
					// the time taken is recorded for the cell.
					rs = __nameParameter2TableData(dsName, dsColumn.getParameters());

					PerformanceManager.getRecorder().recordDataModel(dsName + "(动态)", rs);

					long end = System.nanoTime();
					PerformanceManager.getRecorder().addCellDynamicParameter(calculator.getCurrentSheetColumnRow(), end - begin);
				} else {
					rs = __s_name2ResultSet(dsName);
				}
			}
		}

		int columnCount = 0;
		try {
			// A failure reading the column count is rethrown and stops the calculation.
			columnCount = rs.getColumnCount();
		} catch (TableDataException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		}

		int columnIndex = dsColumn.getColumn().getColumnIndex(rs, calculator);
		int[] sourceRows;
		// An index at or beyond the column count, or below -1, yields no source rows and the BE
		// records no source data set.
		if (columnIndex < -1 || columnIndex >= columnCount) {
			// 列不存在在当前数据集中
			sourceRows = new int[0];
		} else {
			sourceRows = dealWithBEDSColumn_source_rows(be, rs, dsColumn);
			// The source name and model are recorded so children of this BE can inherit them
			// through cc_be_source_resultset.
			be.setSourceDSName(dsName);
			be.setSourceResultSet(rs);
		}
		com.fr.report.cell.cellattr.core.group.Group gs[] = dsColumn
				.dealwith_condition_group_sort_select_result(rs, columnIndex, sourceRows, calculator);

		int gs_len = gs.length;
		// Zero groups still give one NULL box with empty rows, so the cell keeps a place in the
		// layout.
		if (gs_len == 0) {// 定义了BoxElement的但是结果确为0行
			return new BoxCE[]{boxFactory.createBoxCEExtend(new int[0],
					Primitive.NULL, be)};
		} else {

			BoxCE_Extend[] ce_array = new BoxCE_Extend[gs_len];
			for (int i = 0; i < gs_len; i++) {
				ce_array[i] = boxFactory.createBoxCEExtend(gs[i].getArray(),
						gs[i].getValue(), be);
			}

			return ce_array;
		}

	}

	// 根据名称和参数取得数据集,相同参数的数据集只生成一次
	private DataModel __nameParameter2TableData(String dsName, Parameter[] ps) {

		// Parameter values that are formulas are evaluated without their leading =; an error keeps
		// the Formula object itself as the value.
		Map params = new HashMap();
		int len = ps.length;
		for(int i = 0; i < len; i++){

			Object value = ps[i].getValue();

			if (value instanceof Formula && StringUtils.isNotBlank(((Formula) value).getContent())) {
				try {
					value = calculator.evalValue(((Formula) value).getContent().substring(1));
				} catch (UtilEvalError e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}

			params.put(ps[i].getName(), value);
		}

		// 若没有，就添加到liveDataModelMap中,格式为 DS1_$_0,DS1_$_1...
		// 否则还是只得到数据集

		DataModel rs;

		// Each data set name keeps a list of parameter maps already used. A repeated map reuses
		// the stored model; a new one is created and stored under name_$_index. DS1 with {p=1}
		// becomes DS1_$_0, {p=2} becomes DS1_$_1, and {p=1} again reuses DS1_$_0.
		if (!new_ds_map.containsKey(dsName)) {
			new_ds_map.put(dsName, new ArrayList());
		}

		List ds_param_list = (List) new_ds_map.get(dsName);

		int index;

		// indexOf compares the maps by their entries, so two maps with equal keys and values share
		// one data model.
		if ((index = ds_param_list.indexOf(params)) > -1) {

			rs = liveDataModelMap.get(dsName + "_$_" + index);

		} else {

			rs = __us_name2New_ResultSet(dsName, params);

			ds_param_list.add(params);

			liveDataModelMap.put(dsName + "_$_" + (ds_param_list.size() - 1), rs);

		}

		return rs;

	}

	/**
	 * 根据数据集名称寻找扩展的源数据集
	 *
	 * @param be        源be
	 * @param dsName 数据集名称
	 * @return 找到的数据集,没有则为null
	 */
	private DataModel cc_be_source_resultset(BE be, String dsName) {

		// Checks the left and up parent boxes for a data set with this name. With one match it is
		// used; with both, the expand direction decides, 0 taking left and 1 taking up, and
		// another direction or a missing attribute gives null.
		if (be == null || dsName == null) {
			return null;
		}

		DataModel leftData = cc_ce_source_resultset((BoxCE) be.left, dsName);
		DataModel upData = cc_ce_source_resultset((BoxCE) be.up, dsName);

		if (leftData == null && upData == null) {
			return null;
		} else if (leftData == null) {
			return upData;
		} else if (upData == null) {
			return leftData;
		} else {

			if (be.get_ce_from().getCellExpandAttr() != null) {

				if (be.get_ce_from().getCellExpandAttr().getDirection() == 0) {
					return leftData;
				} else if (be.get_ce_from().getCellExpandAttr().getDirection() == 1) {
					return upData;
				}

			}

			// 左边和上边都有该数据集,又无法按扩展方向决定时,返回null
			return null;
		}
	}

	// 从扩展格子所在的BE寻找源数据集
	private DataModel cc_ce_source_resultset(BoxCE ce, String dsName) {

		// Only extend boxes carry a data set; a box whose BE used a different name passes the
		// search on to that BE's own parents.
		if (ce == null || dsName == null) {
			return null;
		}

		if (!(ce instanceof BoxCE_Extend)) {
			return null;
		}

		if (ce.getBeFrom().getSourceDSName() != null && ce.getBeFrom().getSourceDSName().equals(dsName)) {
			return ce.getBeFrom().getSourceResultSet();
		} else {
			return cc_be_source_resultset(ce.getBeFrom(), dsName);
		}
	}

	@Override
	public Calculator getCurrentCalculator() {
		return calculator;
	}

	/**
	 * With reselect, every row of the model is used; otherwise the rows come from the parents
	 * through cc_be_source. A null result becomes an empty array.
	 */
	private int[] dealWithBEDSColumn_source_rows(BE be, DataModel rs, DSColumn dsColumn) {

		if (rs == null) {
			return new int[0];
		}

		int[] sourceRows;

		if (dsColumn.isReselect()) {// 被条件属性要求重新选取了。
			try {
				sourceRows = IntList.getRangeFromCache(rs.getRowCount());
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				sourceRows = new int[0];
			}
		} else {
			sourceRows = cc_be_source(be, rs);
		}

		return sourceRows == null ? new int[0] : sourceRows;
	}

	/**
	 * 处理普通值,包括（计算公式、数组、字符、以及斜线文本），总之已经剥离掉条件属性部分。<br/>
	 *
	 * @param be    处理的单元格Box
	 * @param normal 该单元格的普通属性.计算公式、数组、字符、以及斜线文本
	 * @return 运算结果BoxCE数组
	 */
    protected BoxCE[] dealWithBENormal(BE be, Object normal) {

        // 如果normal是公式,那么计算
        if (normal instanceof Formula) {

            // Formula content keeps its leading =, which is stripped before evaluation, and the
            // calculator position is set to the BE's template cell first.
            String content = ((Formula) normal).getContent();

            Object result = null;
            try {

                this.calculator.setCurrentColumnRow(be.getColumnRowFrom());

                result = this.calculator.evalValue(content.substring(1));

            } catch (PageCalRelationRuntimeException pce) {
                // 需要分页计算的公式,先做标记
                result = PageCalObj.MARK;
            } catch (UtilEvalError e) {
                // An evaluation error is logged and leaves result null, which then flows into the
                // branches below.
                String message = "error happens at calculating formula" + "\ncell is "
                        + be.get_ce_from() + "\nformula expression is "
                        + content + "\nerror message is " + e.getMessage();
                FRContext.getLogger().error(message);
            }

            // An array result replaces the formula and marks the BEB as a self-expanding formula,
            // so each element becomes its own box below.
            if (result instanceof FArray) {

                //成为临时展开公式的mark

                normal = result;
                be.getBEB().leftLeadBEB = BoxElementBox.BEB_SELF_MARK_EXPAND_FORMULA;

            } else if (!((Formula) normal).isReserveInResult() && !((Formula) normal).isReserveOnWriteOrAnaly() && result != PageCalObj.MARK) { // 释放公式


                normal = result;

            } else {
                //保留,应该克隆一份出来,不该影响原始的值

                try {
                    // Kept formulas are cloned so the result is stored on a copy of the template
                    // formula; a clone failure falls back to the plain result.
                    normal = ((Formula) normal).clone();

                    ((Formula) normal).setResult(result);

                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(),e);
                    normal = result;
                }

            }

        } else if (normal instanceof RichText) {

            // Rich text is rendered as a template string against the calculator.
            normal = TemplateUtils.rederExtendTpl(calculator, (String) normal.toString());
        }

        if (normal instanceof FArray) {//普通数组

            FArray array = (FArray) normal;

            BoxCE_Extend[] be_ce_array = (BoxCE_Extend[]) be.ce_array;

            int array_len = array.length();

            // A BE with no boxes yet gets one box per element; an empty array still produces one
            // NULL box.
            if (be_ce_array == null) { // box 无展开属性的

                BoxCE[] ce_array = new BoxCE[array_len];

                for(int i = 0; i < array_len; i++){
                    ce_array[i] = boxFactory.createBoxCE(array
                            .elementAt(i), be);
                }
                if (ce_array.length == 0) {//空数组，给个NULL
                    ce_array = new BoxCE[]{boxFactory.createBoxCE(Primitive.NULL, be)};
                }
                return ce_array;
            } else {

                int bece_array_len = be_ce_array.length;
                // When the BE already holds boxes, from a data set function, equal lengths assign
                // element i to box i; otherwise the first box gets the first element and empty
                // rows, and the other boxes keep their values.
                if (bece_array_len == array_len) {

                    for(int i = 0; i < bece_array_len; i++){

                        be_ce_array[i].setValue(array.elementAt(i));
                    }

                } else if (bece_array_len > 0 && array_len > 0) {

                    be_ce_array[0].setValue(array.elementAt(0));
                    be_ce_array[0].setRows(new int[0]);
                }

                return be_ce_array;

            }
        } else if (normal instanceof Formula) {

            // A kept formula becomes an extend box whose rows are those a data set function
            // recorded for this BE, or null when none ran.
            Map be_cc_rows_map = (Map) calculator.getAttribute(BE_CC_ROWS_MAP);

            return new BoxCE[]{boxFactory.createBoxCEExtend((int[]) be_cc_rows_map.get(be), normal, be)};

        } else if (normal instanceof BiasTextPainter) {

            // 渲染斜线文本中的模板标记
            String text = ((BiasTextPainter) normal).getText();

            ((BiasTextPainter) normal).setText(TemplateUtils.renderTpl(calculator, text));

            // The painter's text was rendered in place just above before the painter is wrapped in
            // a box.
            return new BoxCE[]{boxFactory.createBoxCE(normal, be)};

        } else {
            return new BoxCE[]{boxFactory.createBoxCE(normal, be)};
        }
    }


    /**
     * A null sub report gives no boxes.
     */
    protected BoxCE[] dealWithSubReport(BE be, SubReport subReport) {
        if (subReport == null) {
            return null;
        }

        // Sub report parameters are evaluated in this cell's context; unlike cell formulas, an
        // error here is rethrown and stops the calculation.
        CalculatorMap subReportParameterMap = CalculatorMap.createEmptyMap();
        // 首先,先把子报表定位的参数和值,存到一个临时的Map中.
        KV[] parameterKTVS = subReport.getParameterKVS();
        int len = ArrayUtils.getLength(parameterKTVS);
        for (int i = 0; i < len; i++) {
            KV tmpKTV = parameterKTVS[i];
            String key = tmpKTV.getKey();
            Object value = tmpKTV.getValue();
            if (value instanceof Formula) {
                String content = ((Formula) value).getContent();
                try {
                    value = calculator.evalValue(content.substring(1));
                } catch (UtilEvalError t) {
                    String message = "error happens at calculating formula" +
                            "\ncell is " + be.get_ce_from() +
                            "\nformula expression is " + content +
                            "\nerror message is " + t.getMessage();
                    throw new RuntimeException(message, t);
                }
            }
            subReportParameterMap.put(key, value);
        }

        // Inherited parent parameters never override a key the sub report already defines.
        if (subReport.isExtendOwnerParameters()) {  //如果子报表须继承父报表中的参数
            // 那就要取父报表中的参数,且这个参数不能和子报表中的重名.
            Iterator ownerIt = parameterMap.entrySet().iterator();
            while (ownerIt.hasNext()) {
                Map.Entry entry = (Map.Entry) ownerIt.next();
                if (!subReportParameterMap.containsKey(entry.getKey())) {
                    subReportParameterMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // The sub report's result becomes the value of one extend box carrying the rows recorded
        // for this BE.
        Object res = subReport.execute(subReportParameterMap);
        Map be_cc_rows_map = (Map) calculator.getAttribute(BE_CC_ROWS_MAP);
        return new BoxCE[]{boxFactory.createBoxCEExtend((int[]) (int[]) be_cc_rows_map.get(be), res, be)};
    }


	/**
	 * Holds the row indexes collected for one category name from its extended cells.
	 * Int array held per series name in the maps returned by dealFArrayInList.
	 */
	private class IntegerWrapper {
		/**
		 * 值数组
		 */
		int[] values;

		/**
		 * 构造函数
		 *
		 * @param values 值数组
		 */
		public IntegerWrapper(int[] values) {
			super();
			this.values = values;
		}

	}
	
	/**
	 * 处理图表.
	 * @param box 图表所在的单元格
	 * @param collection  图表集合.
	 * @param width 宽度.
	 * @param height 高度.
	 */
	private BaseChartPainter dealWithChart(BoxCE box, BaseChartCollection collection, int width, int height) {
		// Builds one glyph per chart in the collection and returns a painter holding them; a null
		// or empty collection gives null.
		if(collection == null || collection.getChartCount() == 0) return null;
		
		BaseChartPainter painter = collection.createChartPainterNoData(calculator, width, height);
		int len = collection.getChartCount();
		for(int chartIndex = 0; chartIndex < len; chartIndex++) {
			// The calculator's ColumnRow attribute points at the chart's box while its data is
			// computed, and is put back afterwards only when a previous value existed.
			ColumnRow tmp = (ColumnRow) calculator.getAttribute(ColumnRow.class);
			if(box != null) {
				calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(box.getColumn(), box.getRow()));
			} else {
				calculator.setAttribute(ColumnRow.class, null);
			}
				
			BaseChart chart = collection.getChartWithIndex(chartIndex);
			ChartData data = null;
			
			TopDefinition filter = chart.getFilterDefinition();
			// Table definitions compute their data themselves; report definitions are evaluated
			// below from formulas over the expanded cells.
			if(filter instanceof BaseTableDefinition) {
				data = ((BaseTableDefinition)filter).calcu4ChartData(calculator);
			} else if (filter instanceof BaseReportDefinition){
				if(filter instanceof BaseNormalReportDefinition) {
					BaseNormalReportDefinition rd = (BaseNormalReportDefinition)filter;
					
					//把取出来的list合并, 同名的系列合并到同一行
					ArrayList value2DList = new ArrayList();
					
					ArrayList series = new ArrayList();
					ArrayList link= new ArrayList(); 
					
					ArrayList move2_list = new ArrayList();
					ArrayList move3_list = new ArrayList();
					
					// Category names fill link, and their boxes, sorted by row then column, are
					// kept for the layout checks further down.
					FArray calculatedResult = calculateChartDataDefinition(rd.getCategoryName(), calculator);
					dealFArrayInList(link, calculatedResult);
					
					BoxCE[] link_array = collectAndSortAsBoxArray(calculatedResult, false);
					
					calculatedResult = calculateChartDataDefinition(rd.getMoreCateWithIndex(0), calculator);
					dealFArrayInList(move2_list, calculatedResult);
					
					calculatedResult = calculateChartDataDefinition(rd.getMoreCateWithIndex(1), calculator);
					dealFArrayInList(move3_list, calculatedResult);

					//重复去掉
					if(!move2_list.isEmpty()){
						ListSet temp = new ListSet();
						Iterator it = move2_list.iterator();
						while(it.hasNext()) {
							temp.add(it.next());
						}
						
						move2_list = new ArrayList(temp);
					}

					if(!move3_list.isEmpty()){
						ListSet temp = new ListSet();
						Iterator it = move3_list.iterator();
						while(it.hasNext()) {
							temp.add(it.next());
						}
						
						move3_list = new ArrayList(temp);
					}

					for (int i = 0, size = rd.size(); i < size; i++) {
						BaseSeriesDefinition cd = (BaseSeriesDefinition) rd.get(i);
						
						LinkedList pe_cc_list = (LinkedList)calculator.getAttribute(PE_CC_LIST);
						// The chart box is pushed as the current PE while the series name is
						// evaluated, so relative references resolve from that box.
						pe_cc_list.add(box);
						
						calculatedResult = calculateChartDataDefinition(cd.getSeriesName(), calculator);
						pe_cc_list.removeLast();
						
						ListSet name = new ListSet();
						BoxCE[] seriesNameBoxTemp = collectAndSortAsBoxArray(calculatedResult, true);
						// True when the series name result is made solely of box arrays with at
						// least one box; names then come from the merged, sorted boxes, skipping
						// primitive values.
						boolean lineNameBox = checkAllBoxCE(calculatedResult);
						if(lineNameBox){
							
							for(int n = 0, nameLen = seriesNameBoxTemp.length; n < nameLen; n++){
								if(!(seriesNameBoxTemp[n].getValue() instanceof Primitive)){
									name.add(Utils.objectToString(dealChartValueFormula(seriesNameBoxTemp[n].getValue())));//转成字符串
								}
							}
						} else{
							FArray array = calculatedResult;
							for(int arrayIndex = 0, array_len = array.length(); arrayIndex < array_len; arrayIndex++){
								if(array.elementAt(arrayIndex) instanceof BoxCE[]){
									BoxCE[] valueBox = (BoxCE[])array.elementAt(arrayIndex);
									for(int l = 0, valueBox_len = valueBox.length; l < valueBox_len; l++){
										name.add(Utils.objectToString(dealChartValueFormula(valueBox[l].getValue())));
									}
								} else{
									if(!(array.elementAt(arrayIndex) instanceof Primitive)){
										name.add(Utils.objectToString(dealChartValueFormula(array.elementAt(arrayIndex))));
									}
								}
							}
						}

						calculatedResult = calculateChartDataDefinition(cd.getValue(), calculator);
						
						// Values that are not all boxes are appended to the row of the first
						// series name, merging with an existing row of that name. Two definitions
						// named S with values [1, 2] and [3] give one row S: [1, 2, 3].
						if(!checkAllBoxCE(calculatedResult)) {
							FArray array = calculatedResult;
							if(name.size() > 0){
								int arrayIndex = 0;
								int lineIndex = series.indexOf(name.get(arrayIndex));
								
								List currentList;
								if(lineIndex != -1){
									currentList = (ArrayList)value2DList.get(lineIndex);
								} else{
									currentList = new ArrayList();
									series.add(name.get(arrayIndex));
									value2DList.add(currentList);
								}
								for(int k = 0, arrayLen = array.length(); k < arrayLen; k++){
									if(array.elementAt(k) instanceof BoxCE[]){
										BoxCE[] valueBox = (BoxCE[])array.elementAt(k);
										for(int l = 0, valueBox_len = valueBox.length; l < valueBox_len; l++){
											currentList.add(dealChartValueFormula(valueBox[l].getValue()));
										}
									} else{
										if(!(array.elementAt(k) instanceof Primitive)){
											currentList.add(dealChartValueFormula(array.elementAt(k)));
										}
									}
								}
							}
							
							continue;
						}

						// Box values are placed into a grid by their distinct result rows and
						// columns.
						Object[][] values = boxCE2Array2D(calculatedResult);
						if(lineNameBox){
							BoxCE[] valueBox = collectAndSortAsBoxArray(calculatedResult, true);
							BoxCE[] lineBox = seriesNameBoxTemp;
							
							// With a single row or column of values, matching start and end
							// columns, or rows, across categories, names and values selects the
							// list layout; otherwise the cross layout in boxCE2Array2D is used.
							if(values.length == 1 || (values.length > 0 && values[0].length == 1)) {
								
								if(values.length == 1 && link_array.length > 0 && lineBox.length > 0 && link_array[0].getColumn() == lineBox[0].getColumn() && lineBox[0].getColumn() == valueBox[0].getColumn()
										&& (link_array[link_array.length - 1].getColumn() + link_array[link_array.length - 1].getColumnSpan() == lineBox[lineBox.length - 1].getColumn() + lineBox[lineBox.length - 1].getColumnSpan())
										&& (lineBox[lineBox.length - 1].getColumn() + lineBox[lineBox.length - 1].getColumnSpan() == valueBox[valueBox.length - 1].getColumn() + valueBox[valueBox.length - 1].getColumnSpan())
								){
									//列匹配
									values = boxCE2Array2D4List(link_array, lineBox, valueBox, link, move2_list, move3_list);
								} else if(values.length > 0 && values[0].length == 1 && link_array.length > 0 && lineBox.length > 0 && link_array[0].getRow() == lineBox[0].getRow() && lineBox[0].getRow() == valueBox[0].getRow()
										&& (link_array[link_array.length - 1].getRow() + link_array[link_array.length - 1].getRowSpan() == lineBox[lineBox.length - 1].getRow() + lineBox[lineBox.length - 1].getRowSpan())
										&& (lineBox[lineBox.length - 1].getRow() + lineBox[lineBox.length - 1].getRowSpan() == valueBox[valueBox.length - 1].getRow() + valueBox[valueBox.length - 1].getRowSpan())
								){
									//行匹配
									values = boxCE2Array2D4List(link_array, lineBox, valueBox, link, move2_list, move3_list);
								}else{
									values = boxCE2Array2D(link_array, lineBox, valueBox);
								}
							} else if((link_array.length > 0 && lineBox.length > 0 && valueBox.length > 0 && (link_array[0].equals(valueBox[0].getLeftPE()) || lineBox[0].equals(valueBox[0].getUpPE())))
								|| (link_array.length > 0 && valueBox.length > 0 && link_array[0].getColumn() == valueBox[0].getColumn() - 1 && link_array[0].getRow() == valueBox[0].getRow())
								|| (lineBox.length > 0 && valueBox.length > 0 && lineBox[0].getRow() == valueBox[0].getRow() - 1 && lineBox[0].getColumn() == valueBox[0].getColumn())
								|| (values.length > 0 && link_array.length != lineBox.length && link_array.length == values.length && lineBox.length == values[0].length)
							){
								//行列转置
								int row = values.length;
								// The grid is transposed when the value's parent is the first
								// category or series, when the category sits just left of or the
								// series just above the first value, or when the shape is
								// categories by series. Three categories, two names and a 3 by 2
								// grid become 2 by 3.
								int col = row == 0 ? 0 : values[0].length;
								Object[][] temp = new Object[col][row];
								for(int j = 0; j < row; j++){
									for(int k = 0; k < col; k++){
										temp[k][j] = values[j][k];
									}
								}
								
								values = temp;
							}
						} else{
							// With at most one name and a single column of values, the column
							// becomes one row.
							if(name.size() <= 1 && values.length >= 1 && values[0].length == 1){
								Object[][] tem = new Object[1][values.length];
								for(int j = 0, row = values.length; j < row; j++){
									tem[0][j] = values[j][0];
								}
								
								values = tem;
							}
						}
						
						// Rows beyond the known names are added with a null series name; rows with
						// a known name merge into that series.
						for(int j = 0, row = values.length; j < row; j++){
							List currentList;
							if(j < name.size()) {
								int lineIndex = series.indexOf(name.get(j));
								if(lineIndex != -1){
									currentList = (ArrayList)value2DList.get(lineIndex);
								} else{
									currentList = new ArrayList();
									series.add(name.get(j));
									value2DList.add(currentList);
								}
							} else {
								currentList = new ArrayList();
								series.add(null);
								value2DList.add(currentList);
							}
							for(int k = 0, col = row == 0 ? 0 : values[0].length; k < col; k++){
								currentList.add(dealChartValueFormula(values[j][k]));
							}
						}
					}
					
					Object[][] value2D = BaseUtils.list2Array2D(value2DList);
					Object[] nameModel = series.toArray(new Object[value2D.length]);
					
					Object[] valueModel;
					if(value2D.length > 0){
						// Category names beyond the first row's length are dropped, so 5 names
						// with 3 values per row keep the first 3.
						while(link.size() > value2D[0].length) {//去掉超出数据列数的分类名
							link.remove(link.size() - 1);
						}
						
						valueModel = link.toArray(new Object[value2D[0].length]);
					} else{
						link.clear();
						valueModel = new Object[0];
					}

					// The factory may return null, which the following code checks before use.
					NormalData normalData = (NormalData) StableFactory.createNewObject("NormalData");
					if(normalData != null){
						normalData.initsData(valueModel, nameModel, value2D);
						//初始化第二维和第三维的cate
						if(!move2_list.isEmpty()){
							normalData.setSecondCates(move2_list.toArray(new Object[move2_list.size()]));
							if(!move3_list.isEmpty()){
								normalData.setThirdCates(move3_list.toArray(new Object[move3_list.size()]));
							}
						}
					}
					data = normalData;
					
					// No rows or no category labels replaces the data with one empty category,
					// series and value.
					if(data != null && (value2D.length == 0 || data.getCategoryLabelCount() == 0)) {//没有数据时初始化默认值
						normalData.initsData(new Object[]{""}, new Object[]{""}, new Object[][]{{""}});
						data = normalData;
					}
				} else if (filter instanceof BaseBubbleReportDefinition) {
					BaseBubbleReportDefinition bb = (BaseBubbleReportDefinition)filter;

					ArrayList items = new ArrayList();//气泡图的气泡名字 
					ArrayList listX = new ArrayList();//X轴的值
					ArrayList listY = new ArrayList();//Y轴的值
					ArrayList listSize = new ArrayList();//气泡的大小
					
					// Maps a bubble name to the rows of its extended name cells; repeated names
					// collect their rows, so the flat value lists can be split per name.
					HashMap<String, IntegerWrapper> map = new HashMap<String, IntegerWrapper>();//名字有重复的话,下面的数列需要合并起来

					FArray result;
					int size = bb.size();
					for(int m = 0; m < size; m++) {
						BaseBubbleSeriesValue bbsv = (BaseBubbleSeriesValue)bb.get(m);

						Object obj = bbsv.getBubbleSereisName();

						ArrayList listXCurrent = new ArrayList();//X轴的值
						ArrayList listYCurrent = new ArrayList();//Y轴的值
						ArrayList listSizeCurrent = new ArrayList();//气泡的大小

						result = calculateChartDataDefinition(obj, calculator);
						// The map built from this definition's name cells replaces the previous
						// one.
						map = dealFArrayInList(items, result);
						
						result = calculateChartDataDefinition(bbsv.getBubbleSeriesX(), calculator);
						dealFArrayInList(listXCurrent, result);
						
						result = calculateChartDataDefinition(bbsv.getBubbleSeriesY(), calculator);
						dealFArrayInList(listYCurrent, result);
						
						result = calculateChartDataDefinition(bbsv.getBubbleSeriesSize(), calculator);
						dealFArrayInList(listSizeCurrent, result);
						
						// Extended name cells split the flat X, Y and size lists per name;
						// otherwise this definition contributes one row to each list.
						if(map != null && !map.isEmpty()) {
							//合并三个列表, 处理同名的列表为同一维数. 
							dealWithMap4Bubble(items, map, listXCurrent, listYCurrent, listSizeCurrent
									, listX, listY, listSize);
						} else{
							listX.add(listXCurrent);
							listY.add(listYCurrent);
							listSize.add(listSizeCurrent);
						}
					}
					
					BubbleData bubbleData = (BubbleData)StableFactory.createNewObject("BubbleData");
					bubbleData.initsData(items.toArray(), BaseUtils.list2Array2D(listX), BaseUtils.list2Array2D(listY), BaseUtils.list2Array2D(listSize));
					data = bubbleData;
				} else if (filter instanceof BaseScatterReportDefinition) {
					BaseScatterReportDefinition sd = (BaseScatterReportDefinition)filter;

					ArrayList items = new ArrayList();//散点图的系列名字 
					ArrayList listX = new ArrayList();//X轴的值
					ArrayList listY = new ArrayList();//Y轴的值

					HashMap<String, IntegerWrapper> map = new HashMap<String, IntegerWrapper>();

					FArray result;
					
					int size = sd.size();
					for(int m = 0; m < size; m++) {
						ArrayList listXCurrent = new ArrayList();//X轴的值
						ArrayList listYCurrent = new ArrayList();//Y轴的值
						BaseScatterSereisValue ssv = (BaseScatterSereisValue)sd.get(m);
						Object obj = ssv.getScatterSeriesName();

						result = calculateChartDataDefinition(obj, calculator);
						// Same splitting as the bubble case, with X and Y lists only.
						map = dealFArrayInList(items, result);
						
						result = calculateChartDataDefinition(ssv.getScatterSeriesX(), calculator);
						dealFArrayInList(listXCurrent, result);
						
						result = calculateChartDataDefinition(ssv.getScatterSeriesY(), calculator);
						dealFArrayInList(listYCurrent, result);
						
						if(map != null && !map.isEmpty()) {
							dealWithMap4Scatter(items, map, listXCurrent, listYCurrent, listX, listY);
						} else{
							listX.add(listXCurrent);
							listY.add(listYCurrent);
						}
					}
					
					ScatterData scatterData = (ScatterData)StableFactory.createNewObject("ScatterData");
					scatterData.initsData(items.toArray(), BaseUtils.list2Array2D(listX), BaseUtils.list2Array2D(listY));
					data = scatterData;
				} else if (filter instanceof BaseStockReportDefinition){
					BaseStockReportDefinition sd = (BaseStockReportDefinition)filter;
					
					ArrayList linkList = new ArrayList();
					ArrayList volumnList = new ArrayList();
					ArrayList openList = new ArrayList();
					ArrayList highList = new ArrayList();
					ArrayList lowList = new ArrayList();
					ArrayList closeList = new ArrayList();
					
					// Stock data takes six flat lists, one per formula, with no series split.
					FArray result = calculateChartDataDefinition(sd.getCategoryName(), calculator);
					dealFArrayInList(linkList, result);
					
					result = calculateChartDataDefinition(sd.getStockVolumn(), calculator);
					dealFArrayInList(volumnList, result);
					
					result = calculateChartDataDefinition(sd.getStockOpen(), calculator);
					dealFArrayInList(openList, result);

					result = calculateChartDataDefinition(sd.getStockHigh(), calculator);
					dealFArrayInList(highList, result);
					
					result = calculateChartDataDefinition(sd.getStockLow(), calculator);
					dealFArrayInList(lowList, result);
					
					result = calculateChartDataDefinition(sd.getStockClose(), calculator);
					dealFArrayInList(closeList, result);
					
					StockData stockData = (StockData)StableFactory.createNewObject("StockData");
					stockData.initsData(linkList.toArray(), openList.toArray(), highList.toArray(), lowList.toArray(), closeList.toArray(), volumnList.toArray());
					data = stockData;
				} else if (filter instanceof BaseGanttReportDefinition){
					BaseGanttReportDefinition sd = (BaseGanttReportDefinition)filter;
					
					ArrayList lineList = new ArrayList();
					ArrayList listX1 = new ArrayList();
					ArrayList listY1 = new ArrayList();
					ArrayList listX2 = new ArrayList();
					ArrayList listY2 = new ArrayList();
					ArrayList listZ = new ArrayList();
					ArrayList itemIDList = new ArrayList();
					
					FArray result = calculateChartDataDefinition(sd.getStep(), calculator);
					dealFArrayInList(lineList, result);
					//行名字的列表重复也只显示一个
					ListSet l = new ListSet();
					// Step names are reduced to distinct values in first-seen order; the plan,
					// real and progress values keep their two-dimensional shape.
					for(int i = 0; i < lineList.size(); i ++) {
						l.add(lineList.get(i));
					}
					
					result = calculateChartDataDefinition(sd.getPlanStart(), calculator);
					dealValue2DList(result, listX1);
					
					result = calculateChartDataDefinition(sd.getPlanEnd(), calculator);
					dealValue2DList(result, listY1);
					
					result = calculateChartDataDefinition(sd.getRealStart(), calculator);
					dealValue2DList(result, listX2);
					
					result = calculateChartDataDefinition(sd.getRealEnd(), calculator);
					dealValue2DList(result, listY2);
					
					result = calculateChartDataDefinition(sd.getProgress(), calculator);
					dealValue2DList(result, listZ);
					
					result = calculateChartDataDefinition(sd.getItem(), calculator);
					dealFArrayInList(itemIDList, result);
					
					GanttData ganttaData = (GanttData)StableFactory.createNewObject("GanttData");
					ganttaData.initsData(l.toArray(), BaseUtils.list2Array2D(listX1), BaseUtils.list2Array2D(listY1)
							, BaseUtils.list2Array2D(listX2), BaseUtils.list2Array2D(listY2)
							, BaseUtils.list2Array2D(listZ), itemIDList.toArray());
					data = ganttaData;
				} else if (filter instanceof BaseMeterReportDefinition) {
					BaseMeterReportDefinition md = (BaseMeterReportDefinition)filter;

					ArrayList name = new ArrayList();
					ArrayList value = new ArrayList();

					FArray result = calculateChartDataDefinition(md.getName(), calculator);
					dealFArrayInList(name, result);
					
					result = calculateChartDataDefinition(md.getValue(), calculator);
					dealFArrayInList(value, result);
					
					MeterData meterData = (MeterData)StableFactory.createNewObject("MeterData");
					meterData.initsData(name.toArray(), value.toArray());
					data = meterData;
				} else if (filter instanceof BaseMapMoreReportDefinition) {
					BaseMapMoreReportDefinition md = (BaseMapMoreReportDefinition)filter;

					MapData mapData = (MapData)StableFactory.createNewObject("MapData");
					mapData.setHasLayerTo(true);
					
					// Only the definition of layer 0 is read, and the map data is flagged as
					// having further layers.
					dealDefinition4Map(md.getValueWithLayerIndex4Eng(0), mapData);
					data = mapData;
				} else if (filter instanceof BaseMapSingleReportDefinition) {
					BaseMapSingleReportDefinition md = (BaseMapSingleReportDefinition)filter;
					
					MapData mapData = (MapData)StableFactory.createNewObject("MapData");
					dealDefinition4Map(md, mapData);
					data = mapData;
				} else if (filter instanceof BaseGisMapReportDefinition) {
					BaseGisMapReportDefinition gid = (BaseGisMapReportDefinition)filter;
					
					GisMapData gisMapData = (GisMapData)StableFactory.createNewObject("GisMapData");
					
					HashMap addressName = new HashMap(), addressTittleValue = new HashMap();
					dealDefinition4Gis(addressName, addressTittleValue, gid);
					
					gisMapData.addGisMapData(addressName, addressTittleValue, gid.isAddress(), gid.isLngFirst());
					data = gisMapData;
				}
				// The top definition gets a final pass over the computed data.
				if(filter != null) {
					data = filter.createTopChartData(data, calculator);
				}
			}

			if(tmp != null) {
				calculator.setAttribute(ColumnRow.class, tmp);
			}
			
			// A chart with no computed data gets its own empty data.
			if(data == null) {
				data = chart.createNullChartData();
			}
			
			BaseChartGlyph cg = chart.createGlyph(data);
			// Chart switching is enabled when the collection holds more than one chart; each glyph
			// is registered under its chart name.
			cg.setUseChangeChart(collection.getChartCount() > 1);
			cg.setUseDragRefresh(collection.isNeedRefreshButton());
			painter.addNamedGlyph(collection.getChartName(chartIndex), cg);
		}
		
		return painter;
	}


	/**
	 * A null definition yields an empty list.
	 */
	private ArrayList getAreaNameWithDefinition(BaseMapSingleReportDefinition indexDefinition){
		ArrayList areaNames = new ArrayList<>();
		if (indexDefinition != null) {
			FArray res = calculateChartDataDefinition(indexDefinition.getCategoryName(), calculator);
			dealFArrayInList(areaNames, res);
		}
		return areaNames;
	}



	/**
	 * Splits flat X and Y lists by name: each name takes as many consecutive entries as it has
	 * rows, and missing entries become empty strings. A name with 2 rows takes X[0] and X[1]; the
	 * next name with 1 row takes X[2], or an empty string when X has 2 entries.
	 */
	private void dealWithMap4Scatter(ArrayList itemList, HashMap<String, IntegerWrapper> map, ArrayList tmpXList, ArrayList tmpYList, ArrayList xValue2DList,
			ArrayList yValue2DList) {
		// When repeated names were collapsed in the map, the item list is rebuilt from the map
		// keys, in HashMap order.
		dealWidthDouble(itemList, map);
		int baseIndex = 0;
		for (int i = 0; i < itemList.size(); i++) {
			ArrayList xList = new ArrayList<>();
			ArrayList yList = new ArrayList<>();
			String seriesName = (String) itemList.get(i);
			int[] rows = map.get(seriesName).values;
			for (int detailIndex = 0; detailIndex < rows.length; detailIndex++) {
				int row = baseIndex + detailIndex;
				xList.add(row > tmpXList.size() -1 ? "" : tmpXList.get(row));
				yList.add(row > tmpYList.size() -1 ? "" : tmpYList.get(row));
			}
			xValue2DList.add(xList);
			yValue2DList.add(yList);
			baseIndex += rows.length;
		}
	}

	/**
	 * Replaces the item list with the map keys when the counts differ, as for items [a, b, a]
	 * against keys {a, b}.
	 */
	private void dealWidthDouble(ArrayList itemList, HashMap<String, IntegerWrapper> map) {
		if (itemList.size() != map.size()) {
			itemList.clear();
			Set<String> keySet = map.keySet();
			Iterator iterator = keySet.iterator();
			while (iterator.hasNext()) {
				itemList.add(iterator.next());
			}
		}
	}

	private void putIntoMap(HashMap<String, IntegerWrapper> map, String key, int[] rows) {
		if (map == null) {
			map = new HashMap<>();
		}

		// Rows of a repeated key are appended to the earlier rows, so a with {1} and then {4}
		// becomes {1, 4}.
		if (!map.containsKey(key)) {
			map.put(key, new IntegerWrapper(rows));
		} else {
			IntegerWrapper oldWrapper = map.get(key);
			int[] newRows = ArrayUtils.addAll(oldWrapper.values, rows);
			map.remove(key);
			map.put(key, new IntegerWrapper(newRows));
		}
	}

	private void dealWithMap4Bubble(ArrayList itemList, HashMap<String, IntegerWrapper> map, ArrayList tmpXList, ArrayList tmpYList, ArrayList tmpSizeList, ArrayList xValue2DList, ArrayList yValue2DList,ArrayList sizeValue2DList) {
		// Same splitting as the scatter case, with a third list for bubble sizes.
		dealWidthDouble(itemList, map);
		int baseIndex = 0;
		for (int i = 0; i < itemList.size(); i++) {
			ArrayList xList = new ArrayList<>();
			ArrayList yList = new ArrayList<>();
			ArrayList sizeList = new ArrayList<>();
			String seriesName = (String) itemList.get(i);
			int[] rows = map.get(seriesName).values;
			for (int detailIndex = 0; detailIndex < rows.length; detailIndex++) {
				int row = baseIndex + detailIndex;
				xList.add(row > tmpXList.size() -1 ? "" : tmpXList.get(row));
				yList.add(row > tmpYList.size() -1 ? "" : tmpYList.get(row));
				sizeList.add(row > tmpSizeList.size() -1 ? "" : tmpSizeList.get(row));
			}
			xValue2DList.add(xList);
			yValue2DList.add(yList);
			sizeValue2DList.add(sizeList);
			baseIndex += rows.length;
		}
	}

	/**
	 * Category formula values of a GIS definition; empty when the definition is null.
	 */
	private ArrayList getAddressWithDefinition(BaseGisMapReportDefinition definition) {
		ArrayList areaNames = new ArrayList<>();
		if (definition != null) {
			FArray res = calculateChartDataDefinition(definition.getCategoryName(), calculator);
			dealFArrayInList(areaNames, res);
		}
		return areaNames;
	}

	/**
	 * Address name formula values of a GIS definition; empty when the definition is null.
	 */
	private ArrayList getAddressNameWithDefinition(BaseGisMapReportDefinition definition) {
		ArrayList addressNames = new ArrayList<>();
		if (definition != null) {
			FArray res = calculateChartDataDefinition(definition.getAddressName(), calculator);
			dealFArrayInList(addressNames, res);
		}
		return addressNames;
	}

	/**
	 * Builds one area value per address, keyed by its string form, adding a titled number for each
	 * title that has a value at the address's index and a non-empty title.
	 */
	private void dealDefinition4Gis(HashMap addressName, HashMap addressTittleValue, BaseGisMapReportDefinition definition) {
		ArrayList address = getAddressWithDefinition(definition);
		int titleValueSize = definition.getTitleValueSize();
		ArrayList valuesList = new ArrayList<>();
		ArrayList titlesList = new ArrayList<>();
		for (int i = 0; i < titleValueSize; i++) {
			BaseSeriesDefinition sd = definition.getTitleValueWithIndex(i);
			titlesList.add(sd.getSeriesName());
			ArrayList values = new ArrayList<>();
			FArray res = calculateChartDataDefinition(sd.getValue(), calculator);
			dealFArrayInList(values, res);
			valuesList.add(values);
		}
		int tittleSize = Math.min(titlesList.size(), valuesList.size());

		for (int i = 0; i < address.size(); i++) {
			BaseMapAreaValue mapAreaValue = (BaseMapAreaValue) StableFactory.createNewObject("BaseMapAreaValue");
			addressTittleValue.put(address.get(i).toString(), mapAreaValue);
			if (tittleSize > 0) {
				for (int tittleIndex = 0; tittleIndex < tittleSize; tittleIndex++) {
					Object title = titlesList.get(tittleIndex);
					ArrayList values = (ArrayList) valuesList.get(tittleIndex);
					if (i < values.size()) {
						Object value = values.get(i);
						if (title != null && StringUtils.isNotEmpty(title.toString())) {
							Number number = Utils.objectToNumber(value, false);
							BaseMapTitleValue titleValue = (BaseMapTitleValue) StableFactory.createNewObject("BaseMapTitleValue");
							titleValue.setTitle(title.toString());
							titleValue.setValue(number.doubleValue());
							mapAreaValue.addTitleValue(titleValue);
						}
					}
				}
			}
		}
		ArrayList addressNames = getAddressNameWithDefinition(definition);
		// Addresses get display names only when both lists have the same length; otherwise
		// addressName stays empty.
		if (address.size() == addressNames.size()) {
			for (int i = 0; i < address.size(); i++) {
				addressName.put(address.get(i).toString(), addressNames.get(i).toString());
			}
		}
	}
	
	/**
	 * Like the GIS case, but keyed by the area name object, and areas with a null or empty name
	 * are skipped.
	 */
	private void dealDefinition4Map(BaseMapSingleReportDefinition indexDefinition, MapData mapData) {
		ArrayList areaNames = getAreaNameWithDefinition(indexDefinition);
		int titleValueSize = indexDefinition.getTitleValueSize();
		ArrayList valuesList = new ArrayList<>();
		ArrayList titlesList = new ArrayList<>();
		for(int i = 0; i < titleValueSize; i++){
			BaseSeriesDefinition sd = indexDefinition.getTitleValueWithIndex(i);
			titlesList.add(sd.getSeriesName());
			ArrayList values = new ArrayList<>();
			FArray res = calculateChartDataDefinition(sd.getValue(), calculator);
			dealFArrayInList(values, res);
			valuesList.add(values);
		}
		int areaSize = areaNames.size();
		for(int areaNameIndex = 0; areaNameIndex < areaSize; areaNameIndex++){
			Object areaName = areaNames.get(areaNameIndex);
			if(areaName != null && StringUtils.isNotEmpty(areaName.toString())){
				BaseMapAreaValue mapAreaValue = (BaseMapAreaValue) StableFactory.createNewObject("BaseMapAreaValue");
				mapData.addMapData(areaName, mapAreaValue);
				int titleSize = Math.min(titlesList.size(), valuesList.size());
				for(int titleIndex = 0; titleIndex < titleSize; titleIndex++){
					Object title = titlesList.get(titleIndex);
					ArrayList values =(ArrayList)valuesList.get(titleIndex);
					if(areaNameIndex < values.size()){
						Object value = values.get(areaNameIndex);
						if(title != null && StringUtils.isNotEmpty(title.toString())){
							// Each value is converted with objectToNumber before its double is
							// stored.
							Number number = Utils.objectToNumber(value, false);
							BaseMapTitleValue titleValue = (BaseMapTitleValue) StableFactory.createNewObject("BaseMapTitleValue");
							titleValue.setTitle(title.toString());
							titleValue.setValue(number.doubleValue());
							mapAreaValue.addTitleValue(titleValue);
						}
					}
				}
			}
		}
	}

	/**
	 * Normalizes a chart data definition into an FArray: a String without a leading = is a
	 * one-element constant, a String formula is stripped of = and evaluated, a Formula is
	 * evaluated as it is, and other types give an empty array. The string Sales gives [Sales].
	 */
	private FArray calculateChartDataDefinition(Object obj, Calculator calculator) {
		Formula formula;
		if(obj instanceof String){
			String tmp = (String)obj;
			if(!tmp.startsWith("=")){
				return new FArray<>(new Object[]{obj});
			}
			obj = tmp.substring(1);
			formula = new Formula(obj.toString());
		}else if(obj instanceof Formula){
			formula = (Formula)obj;
		}else {
			return new FArray<>();
		}
		Object res;
		try {
			res = calculator.eval(formula.getContent());
		} catch (UtilEvalError e) {
			// An evaluation error is logged and gives an empty array; a result that is not an
			// array is wrapped as one element.
			res = new FArray<>();
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return res instanceof FArray? (FArray) res : new FArray<>(new Object[]{res});
	}

	/**
	 * Box results add one list per grid row; other results add one flat list, unwrapping box
	 * arrays and skipping primitive values.
	 */
	private void dealValue2DList(FArray res, ArrayList value2DList) {
		if (checkAllBoxCE(res)) {// 需要排序的情况下，所有value均是BoxCE[]
			Object[][] value2D = boxCE2Array2D(res);
			int value2D_len = value2D.length;
			for (int i = 0; i < value2D_len; i++) {
				Object[] value1D = value2D[i];
				ArrayList currentList = new ArrayList();
				if (value1D != null && value1D.length > 0) {
					int value1D_len = value1D.length;
					for (int j = 0; j < value1D_len; j++) {
						currentList.add(value1D[j]);
					}
				}
				value2DList.add(currentList);
			}
		} else {
			ArrayList currentList = new ArrayList();
			int len = res.length();
			for (int k = 0; k < len; k++) {
				if (res.elementAt(k) instanceof BoxCE[]) {
					BoxCE[] valueBox = (BoxCE[]) res.elementAt(k);
					int valueBox_len = valueBox.length;
					for (int l = 0; l < valueBox_len; l++) {
						currentList.add(dealChartValueFormula(valueBox[l].getValue()));
					}
				} else {
					if (!(res.elementAt(k) instanceof Primitive)) {
						currentList.add(dealChartValueFormula(res.elementAt(k)));
					}
				}
			}
			value2DList.add(currentList);
		}
	}

	/**
	 * Appends names to the list and returns, for extended name boxes, the rows behind each name.
	 * Box results are read in row-then-column order, and primitive values give empty names.
	 */
	private HashMap<String, IntegerWrapper> dealFArrayInList(ArrayList nameResultList, FArray res) {
		HashMap<String, IntegerWrapper> map = new HashMap<>();
		BoxCE[] category_box_array = collectAndSortAsBoxArray(res, false);
		if (checkAllBoxCE(res)) {// 需要排序的情况下，所有category均是BoxCE
			for (int i = 0, len = category_box_array.length; i < len; i++) {
					BoxCE cate_box = category_box_array[i];
					if (!(category_box_array[i].getValue() instanceof Primitive)) {
						int boxColumnSpan = cate_box.getColumnSpan();
						int boxRowSpan = cate_box.getRowSpan();
						if (boxColumnSpan <= 1 && boxRowSpan <= 1) {
							BE boxFrom = cate_box.getBeFrom();
							int boxFromColumnSpan = boxFrom.get_ce_from().getColumnSpan();
							int boxFromRowSpan = boxFrom.get_ce_from().getRowSpan();
							// A box no larger than one cell repeats its name by its spans minus
							// the template spans plus one; a 1 by 1 box from a 1 by 1 template
							// cell gives one name.
							int cateNum = boxColumnSpan - boxFromColumnSpan + boxRowSpan - boxFromRowSpan + 1;
							for (int j = 0; j < cateNum; j++) {
								String key = Utils.objectToString(dealChartValueFormula(cate_box.getValue()));
								nameResultList.add(key);
								//如果是扩展单元格，就需要塞到map里去了。
								if(cate_box.isExtend()){
									putIntoMap(map, key, ((BoxCE_Extend)cate_box).getRows());
								}
							}
						} else {
							String key = Utils.objectToString(dealChartValueFormula(cate_box.getValue()));
							nameResultList.add(key);
							if(cate_box.isExtend()){
								putIntoMap(map, key, ((BoxCE_Extend)cate_box).getRows());
							}
						}
					} else {
						nameResultList.add("");
						if(cate_box.isExtend()){
							putIntoMap(map, "", ((BoxCE_Extend)cate_box).getRows());
						}
					}
			}
		} else {
			FArray array = res;
			for (int i = 0, len = array.length(); i < len; i++) {
				if (array.elementAt(i) instanceof BoxCE[]) {
					BoxCE[] cateBox = (BoxCE[]) array.elementAt(i);
					int cateBox_len = ArrayUtils.getLength(cateBox);
					for (int j = 0; j < cateBox_len; j++) {
						String key = Utils.objectToString(dealChartValueFormula(cateBox[j].getValue()));
						nameResultList.add(key);
						if(cateBox[j].isExtend()){
							putIntoMap(map, key, ((BoxCE_Extend)cateBox[j]).getRows());
						}
					}
				} else {
					// Elements that are not box arrays are stringified without recording rows.
					nameResultList.add(Utils.objectToString(array.elementAt(i)));
				}
			}
		}
		return map;
	}

	/**
	 * True only when every element is a box array and the arrays hold at least one box in total;
	 * an empty FArray gives false.
	 */
	private boolean checkAllBoxCE(FArray array) {
		int sum = 0;
		for (int i = 0, len = array.length(); i < len; i++) {
			if (!(array.elementAt(i) instanceof BoxCE[])) {
				return false;
			} else {
				sum += ((BoxCE[]) array.elementAt(i)).length;
			}
		}
		if (sum == 0) {// category或series中 box长度之和为0 ，则不需要进行排序操作
			return false;
		}
		return true;
	}

	/**
	 * Places box values in a grid whose rows and columns are the distinct result rows and columns,
	 * sorted. Boxes at row 2 column 1, row 2 column 3 and row 5 column 1 give rows [2, 5] and
	 * columns [1, 3], leaving the row 5 column 3 slot null; primitive values also stay null.
	 */
	private Object[][] boxCE2Array2D(FArray array) {
		List list = new ArrayList();
		IntList rowList = new IntList();
		IntList colList = new IntList();
		for (int i = 0, array_len = array.length(); i < array_len; i++) {
			BoxCE[] seriesValueBox = (BoxCE[]) array.elementAt(i);
			list.add(seriesValueBox);
			for (int len = seriesValueBox.length, boxIndex = 0; boxIndex < len; boxIndex++) {
				BoxCE tmp = seriesValueBox[boxIndex];
				if (!rowList.contain(tmp.getRow())) {
					rowList.add(tmp.getRow());
				}
				if (!colList.contain(tmp.getColumn())) {
					colList.add(tmp.getColumn());
				}
			}
		}
		Object[][] result = new Object[rowList.size()][colList.size()];
		rowList.sort();
		colList.sort();
		BoxCE[] value;
		for (Iterator it = list.iterator(); it.hasNext();) {
			value = (BoxCE[]) it.next();
			for (int j = 0; j < value.length; j++) {
					if (!(value[j].getValue() instanceof Primitive)) {
						// series in row
						int valueRow = value[j].getRow();
						int valueCol = value[j].getColumn();
						int resultRow = rowList.indexOf(valueRow);
						int resultCol = colList.indexOf(valueCol);
						result[resultRow][resultCol] = dealChartValueFormula(value[j].getValue());
					}
			}
		}
		return result;
	}

	/**
	 * For each value box, the category and series pointers advance to the first box whose column
	 * or row range covers the value; they do not move back, so the inputs must be sorted by row
	 * then column, as collectAndSortAsBoxArray returns them. A value lacking a category or series
	 * is skipped.
	 */
	private Object[][] boxCE2Array2D4List(BoxCE[] cate, BoxCE[] series, BoxCE[] value, List categoryNameResultList, List secondLabels, List thirdLabels) {
		categoryNameResultList.clear();
		List categoryList = new ArrayList();
		ListSet cateSet = new ListSet();
		List seriesList = new ArrayList();
		ListSet seriesSet = new ListSet();
		for (int i = 0, cateIndex = 0, seriesIndex = 0, len = value.length; i < len; i++) {
			int cate_len = cate.length;
			for (; cateIndex < cate_len; cateIndex++) {
				if ((cate[cateIndex].getColumn() <= value[i].getColumn() && cate[cateIndex].getColumn()
						+ cate[cateIndex].getColumnSpan() >= value[i].getColumn() + value[i].getColumnSpan())
						|| (cate[cateIndex].getRow() <= value[i].getRow() && cate[cateIndex].getRow()
								+ cate[cateIndex].getRowSpan() >= value[i].getRow() + value[i].getRowSpan())) {
					break;
				}
			}
			int series_len = series.length;
			for (; seriesIndex < series_len; seriesIndex++) {
				if ((series[seriesIndex].getColumn() <= value[i].getColumn() && series[seriesIndex].getColumn()
						+ series[seriesIndex].getColumnSpan() >= value[i].getColumn() + value[i].getColumnSpan())
						|| (series[seriesIndex].getRow() <= value[i].getRow() && series[seriesIndex].getRow()
								+ series[seriesIndex].getRowSpan() >= value[i].getRow() + value[i].getRowSpan())) {
					break;
				}
			}
			if (seriesIndex < series_len && cateIndex < cate_len) {
				String cateStr = Utils.objectToString(dealChartValueFormula(cate[cateIndex].getValue()));
				categoryList.add(cateStr);
				cateSet.add(cateStr);
				String seriesStr = Utils.objectToString(dealChartValueFormula(series[seriesIndex].getValue()));
				seriesList.add(seriesStr);
				seriesSet.add(seriesStr);
			}
		}
		List seriesNameList = new ArrayList(seriesSet);
		List categoryNameList = new ArrayList();
		// Without second-level labels the columns are the distinct category names. With them, the
		// distinct names repeat cyclically: categories a and b with 2 second labels and no third
		// give columns a, b, a, b, and value i goes to column i modulo 4.
		if(secondLabels.isEmpty()){
			categoryNameResultList.addAll(categoryList);
			categoryNameList.addAll(cateSet);
		}else{
			int firstCount = cateSet.size();
			int secondCount = secondLabels.size();
			int thirdCount = thirdLabels.isEmpty()? 1:  thirdLabels.size();
			firstCount *= secondCount * thirdCount;
			for(int firstIndex = 0; firstIndex < firstCount; firstIndex++){
				categoryNameList.add(cateSet.get(firstIndex % cateSet.size()));
				categoryNameResultList.add(cateSet.get(firstIndex % cateSet.size()));
			}
		}
		Object[][] result = new Object[seriesNameList.size()][categoryNameList.size()];
		// 去掉category,series的重复值，以及result中对应null值的处理
		if(secondLabels.isEmpty()){
			for (int i = 0, len = value.length; i < len && i < seriesList.size() && i < categoryList.size(); i++) {
						int row = seriesNameList.indexOf(seriesList.get(i));
						int col = categoryNameList.indexOf(categoryList.get(i));
						if (row >= 0 && col >= 0 && !(value[i].getValue() instanceof Primitive)) {
							result[row][col] = dealChartValueFormula(value[i].getValue());
						}
			}
		}else{
			for (int i = 0, len = value.length; i < len && i < seriesList.size() && i < categoryList.size(); i++) {
						int row = seriesNameList.indexOf(seriesList.get(i));
						int col = i % categoryNameList.size();
						if (row >= 0 && col >= 0 && !(value[i].getValue() instanceof Primitive)) {
							result[row][col] = dealChartValueFormula(value[i].getValue());
						}
			}
		}
	
		// The caller's category list ends up holding the final column names.
		categoryNameResultList.clear();
		categoryNameResultList.addAll(categoryNameList);
		return result;
	
	}

	
	private Object[][] boxCE2Array2D(BoxCE[] cate, BoxCE[] series, BoxCE[] value) {
        /**
          如果是只有类别没有系列的情况

          "类别/系列   x1  x2  x3"   -> 这一行其实已经合并了两个单元格
          "类别        1   2   3"

          三个都有（合并到一行）

          "类别/系列   x1  x2  x3"
          "系列        y1  y2  y3"
          "             1   2   3"

          三个都有（没合并）

          "类别/系列   x1   x2  x3"
          "系列        y1   y2  y3"
          "            z1   z2  z3"
          "类别        1    2   3"


          两个都有（没合并）

           "类别/系列   x1     x2"
           "             1      2"


           只有系列
           "类别/系列   x1"
           "系列         1"

       由于现在系列和值可能交叉了,建成这样的东西吧:
        value_array_2d =
            [ value11, value12, value13
              value21, value22, value23
              value31, value32, value33 ]

        */
        //由于可能存在跨行或者跨列的情况，这里的cateNum和seriesNum分别为parser中的各个box对应的类别和系列的数目 这里主要是得到不同的类别和系列的值
        //用于构建value_array_2d。
		List categoryNameList = new ArrayList();
		// categoryList repeats each non-primitive category by its span difference, while
		// categoryNameList keeps one entry per box and is made distinct below in first-seen order.
		List categoryList = new ArrayList();
		int len = cate.length;
		for(int i = 0; i < len; i++) {
			// 如果类别名称是真正的数据而不是PE,就不要了
            if(cate[i].getValue() instanceof Primitive) {
            } else {
            	categoryNameList.add(cate[i].getValue());
				int cateNum = cate[i].getColumnSpan() - cate[i].getBeFrom().get_ce_from().getColumnSpan() + cate[i].getRowSpan() - cate[i].getBeFrom().get_ce_from().getRowSpan() + 1;
            	for(int j = 0; j < cateNum; j++) {
            		categoryList.add(cate[i].getValue());
            	}           	
            }
		}

		ListSet seriesSet = new ListSet();
		List seriesList = new ArrayList();
		int len1 = series.length;
		for(int i = 0; i < len1; i++) {
	        if(!(series[i].getValue() instanceof Primitive)) {
	        }
	        seriesSet.add(series[i].getValue());	        	
	        // Series are counted the same way, primitive values included, and seriesSet keeps the
	        // distinct values in first-seen order.
	        int seriesNum = series[i].getColumnSpan() - series[i].getBeFrom().get_ce_from().getColumnSpan() + series[i].getRowSpan() - series[i].getBeFrom().get_ce_from().getRowSpan() + 1;
	        for(int j = 0; j < seriesNum; j++) {
	        	seriesList.add(series[i].getValue());
	        }
		}

		List seriesNameList = new ArrayList(seriesSet);

		/*keep the sequence of category*/
		ListSet cateSet = new ListSet();
		for (Iterator it = categoryNameList.iterator(); it.hasNext();) {
			cateSet.add(it.next());
		}
		categoryNameList = new ArrayList(cateSet);

		Object[][] result = new Object[seriesNameList.size()][categoryNameList.size()];

		int seriesCount = seriesNameList.size();
		int cateCount = categoryNameList.size();
        int len2 = value.length;
        // With no more series than values and at most one category, the grid has one column per
        // series: equal counts put value i in row i, otherwise each value goes to the row of its
        // series name.
        if(seriesCount <= len2 && cateCount <= 1) { //只有系列,多个值放到一行,如：
            // 类别/系列  系列1   系列2  系列3
            //  值       值1     值2    值3

            //例如这样的模板
            // 类别/系列  系列1   系列2  系列3
            //   a         值1   值4    值5
            //   b		 值2   值6    值7
            //   刷新后会变成这样：
            // 类别/系列   系列1   系列1  系列2	 系列2	系列3	系列3
            //    a         值1	  值2    值4     值6    值5
            //    b         值2	  值2    值6     值6	值7

            //变成二维后的值如下：
    		//   系列1   系列1  系列2	 系列2	系列3	系列3
            //   值1	  值2    值4     值6    值5
            //   值2	  值2    值6     值6	值7

            //需要过滤重复的系列
        	result = new Object[seriesCount][1];
        	for(int i = 0; i < len2 && i < seriesList.size(); i++) {
                if (seriesCount == len2){
                    result[i][0] = dealChartValueFormula(value[i].getValue());
                } else {
                	int row = seriesNameList.indexOf(seriesList.get(i));
					if(row >= 0) {	                	
		                if(value[i].getValue() instanceof Primitive) {
		                	//不用赋值	                
		                } else {
		                	result[row][0] = dealChartValueFormula(value[i].getValue());
		                }
                    }
                }
            }
        } else if(cateCount == len2 && seriesCount <= 1){ //只有类别,只有一个系列,多个值放到一行           
//            类别/系列  a     b      
//            系列     值1   值2
            result = new Object[1][cateCount];
            // One series and as many categories as values fill a single row in value order.
            for (int i = 0; i < len2; i++) { 	               
                result[0][i] = dealChartValueFormula(value[i].getValue());
            }
        } else if(seriesList.size() == len2 && categoryList.size() == len2){
            // When the repeated series and category lists line up with the values, each value is
            // placed by its series and category name; names not found are skipped.
            for (int i = 0; i < len2; i++) {
            	int row = seriesNameList.indexOf(seriesList.get(i));
            	int col = categoryNameList.indexOf(categoryList.get(i));
                // 系列名称可能重复, seriesNameList中只保留一份, 找不到对应的行列时跳过
                if(row >=0 && col >= 0) {
                	if(value[i].getValue() instanceof Primitive) {
	                	//不用赋值	                
	                } else {
	            		result[row][col] = dealChartValueFormula(value[i].getValue());
	            	}
                }
            }
        } else if(cate.length > 0 && value.length > 0 && (cate[0].equals(value[0].getLeftPE()) || cate[0].equals(value[0].getUpPE()))){
            // When the first category is the value's left or up parent, values fill the grid
            // series by series; with 2 series and 3 categories the first 3 values form series 0.
            int k = 0;
			int series_len = seriesNameList.size();
            for (int i = 0; i < series_len; i++) {
                int cate_len = categoryNameList.size();
                for (int j = 0; j < cate_len; j++) {
                	if(k < value.length) {
	                    if(value[k].getValue() instanceof Primitive) {
	                    	//不用赋值	                
	                } else {
	                    	result[i][j] = dealChartValueFormula(value[k].getValue());
	                    }
	                }
                	k++;
                }

            }
        } else{

            // Otherwise values fill category by category, so with 2 series the first 2 values form
            // category 0.
            int k = 0;
			int cate_len = categoryNameList.size();
            for (int i = 0; i < cate_len; i++) {
                int series_len = seriesNameList.size();
                for (int j = 0; j < series_len; j++) {
                	if(k < value.length) {
	                	if(value[k].getValue() instanceof Primitive) {
	                    	//不用赋值	                
	                	} else {
	                    	result[j][i] = dealChartValueFormula(value[k].getValue());
	                	}
                	}
                	k++;
                }
            }
        }
        return result;
	}
	
	/**
	 * A Formula with a cached result returns it; otherwise its content is evaluated, and an error
	 * gives null. Other values pass through unchanged.
	 */
	private Object dealChartValueFormula(Object value) {
		Object result = null;
		if(value instanceof Formula) {
			Formula formula = (Formula) value;
			try {
				if(formula.getResult() != null) {
                    result  = formula.getResult();
                } else {
                    result = calculator.evalValue(((Formula) value).getContent());
                }
			} catch (UtilEvalError e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		} else {
			result = value;
		}
		
		return result;
	}
	
	/**
	 * Gathers boxes from the box-array elements only; merge true removes duplicates through a
	 * HashSet before sorting by row, then column.
	 */
	private BoxCE[] collectAndSortAsBoxArray(FArray array, boolean merge) {
		if(array == null || array.length() == 0) {
			return new BoxCE[0];
		}
		Collection box_set = merge ? new HashSet() : new ArrayList();					
		for(int i = 0, len = array.length(); i < len; i++) {
			if(array.elementAt(i) instanceof BoxCE[]) {
				BoxCE[] resolveBox = (BoxCE[]) array.elementAt(i);
				List list = Arrays.asList(resolveBox);
				if(list.size() > 0) {
					box_set.addAll(list);		
				}
			}
		}
		
		BoxCE[] res_array = (BoxCE[])box_set.toArray(new BoxCE[box_set.size()]);
		// 先按行, 再按列排序
		Arrays.sort(res_array, new Comparator() {
			public int compare(Object o1, Object o2) {
				BoxCE box1 = (BoxCE)o1;
				BoxCE box2 = (BoxCE)o2;
				
				int delta = box1.getRow() - box2.getRow();
				return delta != 0 ? delta : box1.getColumn() - box2.getColumn();
			}
		});						
		return res_array;		
	}
	
	/**
	 * After a cell's BEs have boxes, each box needs its own copy of the descendant BEs. New BE
	 * lists are collected per template cell and then installed into the BEBs, skipping positions
	 * outside the template.
	 */
	void refresh_be_array_relation(BE[] be_array) {
		Map ce_belist_map = new HashMap();
		for(int bi = 0, len = be_array.length; bi < len; bi++) {
			refresh_be_relation(be_array[bi], ce_belist_map);
		}
		setNewBeArray(ce_belist_map);
	}

	private void setNewBeArray(Map ce_belist_map) {
		for(Iterator entryIt = ce_belist_map.entrySet().iterator();entryIt.hasNext();){
			Map.Entry entry = (Map.Entry)entryIt.next();
			CellElement ce = (CellElement)entry.getKey();
			List sub_be_list = (List)entry.getValue();
			BEB beb = getBEB5BEB2D(ce.getColumn(), ce.getRow(), true);
			if(beb != null){
				beb.set_be_array((BE[])sub_be_list.toArray(new BE[sub_be_list.size()]));
			}
		}
	}
	
	/**
	 * The map starts with this BE mapped to its boxes; posterity adds the descendants, and the
	 * loop below handles the two kinds of entries the map holds.
	 */
	void refresh_be_relation(BE current_be, Map ce_belist_map){
		Map ancient_currents_map = new HashMap();
		ancient_currents_map.put(current_be, current_be.ce_array);
		int times = current_be.ce_array.length;
		current_be.posterity(ancient_currents_map, times, ce_belist_map);
		
		for(Iterator entryIt = ancient_currents_map.entrySet().iterator();entryIt.hasNext();){
			Map.Entry entry = (Map.Entry)entryIt.next();
			BE ancient_be = (BE)entry.getKey();
			Object entry_value = entry.getValue();
			//这里有两种情况,值可能是一个BE[]或者一个BoxCE[]
			boolean left = true;
			// For a descendant mapped to copies, copy i of each son is hung under copy i of this
			// BE, with its left or up pointer chosen by the side the original son used; copy 0 is
			// left as it is.
			if(entry_value instanceof BE[]){//扩展
				BE[] current_be_array = (BE[])entry_value;
				int len = ancient_be.sons == null ? 0 : ancient_be.sons.length;
				for(int j = 0; j < len; j++) {
					BE[] sons_array = (BE[])ancient_currents_map.get(ancient_be.sons[j]);
					// 当行扩展, 而列是单元格的, 那么, left及up会有超过一个.
					if(ancient_be.sons[j].left == ancient_be) {
						left = true;
					} else {
						left = false;
					}
					for (int i = 1; i < times; i++) {//从1开始,0已经搞定了
						current_be_array[i].sons[j] = sons_array[i];
						if(left) {
							// 根据重建后的sons引用, 重新设置left指针
							sons_array[i].setLeftPE(current_be_array[i]);
						} else {
							sons_array[i].setUpPE(current_be_array[i]);
						}
					}
				}				
				//孩子跟新爹的关系.
				PE pe_parent = ancient_be.left;
				// A parent outside this expansion gets its son slot for the original BE replaced
				// by the copies.
				if(pe_parent instanceof BE && !ancient_currents_map.containsKey(pe_parent)){
					((BE)pe_parent).replace_son_be(ancient_be, current_be_array);
				}
				pe_parent = ancient_be.up;
				if(pe_parent instanceof BE && !ancient_currents_map.containsKey(pe_parent)){
					((BE)pe_parent).replace_son_be(ancient_be, current_be_array);
				}

			}else{//连续BE（非扩展）的情况时。
				// For the expanding BE itself, sons grow to son count times box count, ordered by
				// box: with 3 boxes and 2 son cells the array is box0-son0, box0-son1, box1-son0
				// and so on, each son copy pointing at its box.
				BoxCE[] boxs = (BoxCE[])entry_value;	
				int len = ancient_be.sons == null ? 0 : ancient_be.sons.length;	
				BE[] new_sons = new BE[len * times];
				for(int j = 0; j < len; j++) {
					BE[] sons_array = (BE[])ancient_currents_map.get(ancient_be.sons[j]);

					// 当行扩展, 而列是单元格的, 那么, left及up会有超过一个.
					if(ancient_be.sons[j].left == ancient_be) {
						left = true;
					} else {
						left = false;
					}
					
					for(int i = 0; i < times; i++) {
						new_sons[i * len + j] = sons_array[i];
						if(left) {
							// 根据重建后的sons引用, 重新设置left指针
							sons_array[i].setLeftPE(boxs[i]);
						} else {
							sons_array[i].setUpPE(boxs[i]);
						}
					}					
				}		

				ancient_be.sons = new_sons;

			}
		}
	}
	
	/**
	 * Processes the levels from cc_genealogy_hi from level 0 upward, so parent boxes are placed
	 * before their children.
	 */
	private void ex(final Box2DCase boxer2D, final boolean isAllListMode) {
		List[] floor_array = cc_genealogy_hi(isAllListMode);
		for(int fi = 0, len = floor_array.length; fi < len; fi++) {
			ex_cc_floor(floor_array[fi], boxer2D);
		}
	}

	/**
	 * 执行优先级,未必按层(hi)来. 级别相同的可以被分成三组(行,列,稳定) 稳定是指既行也列的.
	 * 
	 * 例如: 
	 * 
	 * 级别   成员
	 *
	 *           1:   v    h         线
	 *           
	 *   			2:  v    h     线
	 *                
	 * 				3: (s)(v) h     面 
	 *                
	 * 				 4:   v  h     线
	 *                
	 * 				5:  v    h     线
	 * 
	 * 3: v不能和3:h一起执行,但是可以和2:v 1:h执行. 但3: h还是要求排在2:v, 1:h后面.
	 * 
	 * @param floor 需要排列的同级别的家族成员
	 */
	private void ex_cc_floor(List floor, Box2DCase boxer2D){

		// Members of one level are split by direction: 0 goes to the row helper, 1 to the column
		// helper, and other values are placed where they are by ex_steady. The row helper runs
		// before the column helper.
		List v_member_list = new ArrayList(); 
		List h_member_list = new ArrayList(); 
		List s_member_list = new ArrayList();
		for(int ei = 0, elen = floor.size(); ei < elen; ei++) {
			FamilyMember member = (FamilyMember)floor.get(ei);
			switch(member.current.getCellExpandAttr().getDirection()) {
				case 0: {
					v_member_list.add(member);
					break;
				}
				case 1: {
					h_member_list.add(member);
					break;
				}
				default: {
					s_member_list.add(member);
				}
			}
		}
		ROW_HELPER.lets_do_ex(cc_static_ce_list(v_member_list, boxer2D), boxer2D);
		COL_HELPER.lets_do_ex(cc_static_ce_list(h_member_list, boxer2D), boxer2D);
		ex_steady(cc_static_ce_list(s_member_list, boxer2D), boxer2D);
	}
	
	/*
	 * 把同一层次的扩展成员按各个BE所在的行列归类到StaticCEList中.
	 *
	 * @param member_list 同一层次的向同一个方向（水平 竖直或者都有）扩展的成员
	 * @return static_ce_list 把同一层次的所有扩展的成员进行归类
	 */
	private List cc_static_ce_list(List member_list, Box2DCase boxer2D) {
		// Groups the BEs of each member by their mapped result column and row, so BEs landing on
		// one position share a StaticCEList; a duplicate is reported on standard output and its
		// boxes are appended to the same list.
		List static_ce_lists = new ArrayList();
		for(Iterator it = member_list.iterator(); it.hasNext();) {
			FamilyMember member = (FamilyMember)it.next();

			BE[] be_array =
				getBEB5BEB2D(member.current.getColumn(), member.current.getRow(), false).get_be_array();
			Map rectcelist2D_Map = new HashMap();
			Rect member_rect = member.getRect();
			for(int bi = 0, len = be_array.length; bi < len; bi++){
				BE be = be_array[bi];

				int be_column = COL_HELPER.__be_row_or_column(be, member.current.getColumn(), boxer2D);
				int be_row = ROW_HELPER.__be_row_or_column(be, member.current.getRow(), boxer2D);
				StaticCEList rectcelist = (StaticCEList)rectcelist2D_Map.get(ColumnRow.valueOf(be_column, be_row));
				if(rectcelist == null){
					// The member's rectangle corners are mapped with the same helpers, giving the
					// range the list covers in the result grid.
					rectcelist = new StaticCEList(be_column,
														  be_row,
													      COL_HELPER.__be_row_or_column(be, member_rect.left, boxer2D),
													      ROW_HELPER.__be_row_or_column(be, member_rect.top, boxer2D),
													      COL_HELPER.__be_row_or_column(be, member_rect.right, boxer2D),
		                                                  ROW_HELPER.__be_row_or_column(be, member_rect.bottom, boxer2D)

					);
					rectcelist2D_Map.put(ColumnRow.valueOf(be_column, be_row), rectcelist);
					static_ce_lists.add(rectcelist);
				}else{
					//即使重复也不打断循环
					System.out.println("Warning: ex_cc_floor, duplecate location:"+ColumnRow.valueOf(be_column, be_row));
				}
				rectcelist.push_ce_array(be.ce_array);//将be 对应单元格数组填入表格
			}

		}
		return static_ce_lists;
	}

	/**
	 * Groups members into levels: a member's level is one more than the highest level of its
	 * parents. A1 with no parents is 0, B1 with left parent A1 is 1, and B2 with up parent B1 is
	 * 2. In list mode the members visited from this loop get level 0.
	 */
	private List[] cc_genealogy_hi(boolean isAllListMode) {//金字塔型.
		List floor_list = new ArrayList();

		Map member_hi_map = new HashMap();
		for(int ri = 0, rlen = genealogy.length; ri < rlen; ri++){
			FamilyMember[] row = genealogy[ri];
			for(int ci = 0, clen = row.length; ci < clen; ci++){
				FamilyMember member = row[ci];//依次取家族成员
				if(member != null) {
					cc_member_hi(member, member_hi_map, floor_list, isAllListMode);
				}
			}
		}
		
		return (List[])floor_list.toArray(new List[floor_list.size()]);
	}
	
	private Rect cc_member_rect (FamilyMember member, Map member_rect_map) {
		Rect rect = member.getRect();
		member_rect_map.put(member, rect);
		return rect;		
	}	

	// 计算成员所在的层次, 并把成员放入对应层
	private int cc_member_hi(FamilyMember member, Map member_hi_map, List floor_list, boolean isAllListMode){
		Integer hi = (Integer)member_hi_map.get(member);
		if(hi != null) {
			return hi.intValue();
		}
		int res = 0;
		// Parents are recursed into with list mode false, and levels are memoized in
		// member_hi_map.
		if((!isAllListMode) && member.leftParent != null){

			res = Math.max(res, cc_member_hi(member.leftParent, member_hi_map, floor_list, false) + 1);

		}
		if((!isAllListMode) && member.upParent != null){

			res = Math.max(res, cc_member_hi(member.upParent, member_hi_map, floor_list, false) + 1);

		}
		//记录.
		member_hi_map.put(member, new Integer(res));
		// 保证floor存在
		while(floor_list.size() <= res) {
			// Level lists are created on demand, so the index of a list equals its level.
			floor_list.add(new ArrayList());
		}
		((List)floor_list.get(res)).add(member);
		
		return res;
	}

	public TemplateReport getTplReport() {
		return tplReport;
	}


    /**
     * Lays out boxes along one axis. The row-lead and column-lead instances differ in the helpers
     * passed in, in which parent box sets the scale, and in isTop2Bottom, which decides whether an
     * inserted empty box becomes the left or the up parent of its children's empty BEs.
     */
    abstract class Helper {
        private CellHelper cellHelper;
        private CellElementCaseHelper cellElementCaseHelper;
        private StaticCEListHelper staticCEListHelper;
        private Box2DCaseHelper box2DCaseHelper;
        private boolean isTop2Bottom;


        Helper(CellHelper cHelper, CellElementCaseHelper ccHelper, StaticCEListHelper sHelper, Box2DCaseHelper bHelper,
               boolean isTop2Bottom) {
            this.cellHelper = cHelper;
            this.cellElementCaseHelper = ccHelper;
            this.staticCEListHelper = sHelper;
            this.box2DCaseHelper = bHelper;
            this.isTop2Bottom = isTop2Bottom;
        }

        public CellHelper getCellHelper() {
            return this.cellHelper;
        }

        public CellElementCaseHelper getCellElementCaseHelper() {
            return this.cellElementCaseHelper;
        }

        public Box2DCaseHelper getBox2DCaseHelper() {
            return this.box2DCaseHelper;
        }

        protected abstract BoxCE getScaleBox(BE be);

        protected abstract ResultCellElement getExampleCellByEndIndex(PageRWorkSheet fromSheet, int endIndex, int c);

        /**
         * Places one direction's StaticCELists: sorts them, groups overlapping ranges, records the
         * rows or columns to insert, inserts them at once, then writes the boxes and the empty
         * boxes into the grid.
         */
        private void lets_do_ex(List s_rectcelist_list, Box2DCase boxer2D) {
            if (s_rectcelist_list.size() == 0) {
                return;
            }

            //按照Family序号排序
            StaticCEList[] static_celist_array = (StaticCEList[]) (StaticCEList[]) s_rectcelist_list.toArray(new StaticCEList[s_rectcelist_list.size()]);
            Arrays.sort(static_celist_array, this.staticCEListHelper.getGenComparator());

            int units_inserted = 0;// 已填充了多少行/列
            List insert_info_list = new ArrayList();// boxer2D需要插入的行/列信息
            List empty_ce_list = new ArrayList();

            int len = static_celist_array.length;
            for (int bi = 0; bi < len; ) {
                List concurrent_staticcelist_list = new ArrayList();//并发数组
                StaticCEList br = static_celist_array[bi];
                int lastLine = this.staticCEListHelper.getRightOrBottom(br);
                // A list joins the current group while its start is at or before the group's
                // running end. For ranges [1,2], [2,4] and [6,6] the groups are {[1,2],[2,4]} and
                // {[6,6]}.
                for (StaticCEList next = br; this.staticCEListHelper.getLeftOrTop(next) <= lastLine; next = static_celist_array[bi]) {
                    lastLine = Math.max(lastLine, this.staticCEListHelper.getRightOrBottom(next));
                    concurrent_staticcelist_list.add(next);
                    if (++bi >= len) {
                        break;
                    }
                }

                // units_inserted accumulates, so later groups compute positions shifted by the
                // rows or columns already added.
                units_inserted += lets_do_ex_concurrent_list(concurrent_staticcelist_list, units_inserted, insert_info_list, empty_ce_list);
            }

            //boxer2D插入行列
            this.box2DCaseHelper.insertRowsOrColumns(boxer2D, insert_info_list);

            //boxer2D中填入ce
            for (int bi = 0; bi < len; bi++) {
                StaticCEList br = static_celist_array[bi];
                int ce_len = br.ce_array.length;
                for (int ci = 0; ci < ce_len; ci++) {
                    // Positions were assigned in lets_do_ex_concurrent_list relative to the grid
                    // after insertion.
                    boxer2D.boxs2D[br.ce_array[ci].getRow()][br.ce_array[ci].getColumn()] = br.ce_array[ci];
                }
            }

            //boxer2D中填入空格子
            for (Iterator it = empty_ce_list.iterator(); it.hasNext(); ) {
                BoxCE box_ce = (BoxCE) it.next();
                boxer2D.boxs2D[box_ce.getRow()][box_ce.getColumn()] = box_ce;
            }
        }

        /**
         * 某一并发组的填充
         * 需要给每个BoxCE箱子指出一个具体的位置
         *
         * @param concurrent_staticcelist_list 某一并发组
         * @param units_inserted               当前行列填充至多少行/列
         * @param insert_info_list             新的项Adder到list中
         * @param empty_ce_list                新的项Adder到list中
         * @return 当前concurrent_staticcelist_list插入了多少行/列
         */
        private int lets_do_ex_concurrent_list(List concurrent_staticcelist_list, int units_inserted,
                                               List insert_info_list, List empty_ce_list) {
            // The longest list sets how many copies of the group's range are needed.
            int max_count = 0;//并发组中长度最大的staticcelist子长度
            int concurrent_LT = Integer.MAX_VALUE;
            int concurrent_RB = Integer.MIN_VALUE;

            int len = concurrent_staticcelist_list.size();

            for (int i = 0; i < len; i++) {
                StaticCEList br = (StaticCEList) concurrent_staticcelist_list.get(i);
                max_count = Math.max(max_count, br.ce_array.length);
                concurrent_LT = Math.min(concurrent_LT, this.staticCEListHelper.getLeftOrTop(br));
                concurrent_RB = Math.max(concurrent_RB, this.staticCEListHelper.getRightOrBottom(br));
            }

            int distance = concurrent_RB - concurrent_LT + 1;
            int current_unit_inserted = 0;
            if (max_count > 1) {
                // Needs range length times (copies minus one) new units after the range end,
                // recorded as {end + 1, start, end, copies - 1}. A group over rows 3 to 4 whose
                // longest list has 3 boxes inserts 4 rows, recorded as {5, 3, 4, 2}.
                current_unit_inserted = (concurrent_RB - concurrent_LT + 1) * (max_count - 1);
                insert_info_list.add(new int[]{concurrent_RB + 1, concurrent_LT, concurrent_RB, max_count - 1});
            }

            //一个并发组结束，确定了插入信息

            //填充条目
            for (int t = 0; t < max_count; t++) {

                int cclen = concurrent_staticcelist_list.size();
                for (int cc_idx = 0; cc_idx < cclen; cc_idx++) {
                    StaticCEList staticcelist = (StaticCEList) concurrent_staticcelist_list.get(cc_idx);
                    BoxCE ce = null;
                    // A shorter list gets an empty NULL box from the BE of its first box, and the
                    // son cells of that template cell get empty boxes too through insertEmptyCE.
                    if (staticcelist.ce_array.length > t) {
                        ce = staticcelist.ce_array[t];
                    } else if (staticcelist.ce_array.length > 0) {
                        //此时要新建一个空的格子
                        //同时将后续都填空格子
                        BoxCE firstCE = staticcelist.ce_array[0];
                        if (firstCE != null) {
                            BE be = firstCE.getBeFrom();
                            ce = SE.this.boxFactory.createBoxCE(Primitive.NULL, be);
                            empty_ce_list.add(ce);
                            be.insert_more_ce(ce);
                            insertEmptyCE(be, ce);
                        }
                    }


                    // Copy t is offset by t times the range length; the static list helper adds
                    // the units already inserted.
                    int summaryOfDistance = distance * t;
                    int box_row = this.staticCEListHelper.cc_box_row_by_staticcelist(staticcelist,
                            units_inserted, summaryOfDistance);
                    int box_column = this.staticCEListHelper.cc_box_column_by_staticcelist(staticcelist,
                            units_inserted, summaryOfDistance);
                    if (ce != null) {
                        ce.setRow(box_row);
                        ce.setColumn(box_column);
                    }
                }
            }

            return current_unit_inserted;
        }

        /**
         * Each son cell of the box's template cell gets a new BE holding one NULL box, parented by
         * the given box and added to the son's BEB, and the same is repeated for the son's own
         * sons. Sons without a BEB are skipped.
         */
        private void insertEmptyCE(BE be, BoxCE ce) {
            CellElement cellElement = be.get_ce_from();
            //递归
            FamilyMember member = genealogy[cellElement.getRow()][cellElement.getColumn()];
            List sons_list = member.sons;
            if (sons_list != null) {
                Iterator sonIt = sons_list.iterator();
                for (; sonIt.hasNext(); ) {
                    Object family = sonIt.next();
                    FamilyMember sonMember = (FamilyMember) family;
                    BE son_be = null;
                    if (isTop2Bottom) {
                        son_be = boxFactory.createBE(ce, null);
                    } else {
                        son_be = boxFactory.createBE(null, ce);
                    }
                    BEB beb = getBEB5BEB2D(sonMember.current.getColumn(), sonMember.current.getRow(), true);
                    if (beb != null) {
                        BoxCE newCE = boxFactory.createBoxCE(Primitive.NULL, son_be);
                        son_be.insert_more_ce(newCE);
                        son_be.beb = beb;
                        son_be.beb.add_more_be(son_be);
                        insertEmptyCE(son_be, newCE);
                    }
                }
            }
        }

        /**
         * 针对合并单元格的边界行列,寻找到对应的能决定扩展方向的row/col
         *
         * @param be        给定的箱子
         * @param o_index   原始的索引值
         * @param boxer2D   2维数组
         */
        public int __be_row_or_column(BE be, int o_index, Box2DCase boxer2D) {
            // Maps a template index to a result index on this axis. Without a scale box, the first
            // result index at or after o_index whose mapping equals o_index is used. With one, the
            // search starts from the scale box's result index shifted by the template distance,
            // forward or backward; if nothing matches, o_index is returned.
            int index = o_index;

            BoxCE scale_box = getScaleBox(be);
            int[] oi_indices = this.box2DCaseHelper.getOiUnits(boxer2D);

            if (scale_box == null) {
                int len = oi_indices.length;
                for (int i = o_index; i < len; i++) {
                    if (oi_indices[i] == o_index) {
                        index = i;
                        break;
                    }
                }
                return index;
            }
            CellHelper cHelper = cellHelper;
            int oi_index = oi_indices[cHelper.getIndex(scale_box)];
            if (o_index == oi_index) {
                index = cHelper.getIndex(scale_box);
            } else if (o_index > oi_index) {
                // A scale box at result row 10 from template row 4 and a target template row 6
                // search forward from row 12 for the first mapping equal to 6.
                int i = cHelper.getIndex(scale_box) + (o_index - oi_index);
                int len = oi_indices.length;
                for (; i < len; i++) {
                    if (oi_indices[i] == o_index) {
                        index = i;
                        break;
                    }
                }
            } else if (o_index < oi_index) {
                for (int i = cHelper.getIndex(scale_box) - (oi_index - o_index); i >= 0; i--) {
                    if (oi_indices[i] == o_index) {
                        index = i;
                        break;
                    }
                }
            }

            return index;
        }

        public PageRWorkSheet __break(PageRWorkSheet res_report, WorkSheetAttr workSheetAttr, Box2DCase boxer2D) {
            // Unset opposite start or end indexes select the older break routine.
            if (workSheetAttr.getOppoStartIndex() == -1 || workSheetAttr.getOppoEndIndex() == -1) {
                return (new ColumnRowBreak()).generateNewSheet_old(res_report, workSheetAttr, boxer2D, this);
            } else {
                return (new ColumnRowBreak()).generateNewSheet(res_report, workSheetAttr, boxer2D, this, elementCase);
            }

        }

        /**
         * 根据需要横向/纵向extend
         *
         * @param box_ce     一个BoxCE
         * @param boxer2D    2D数组
         * @param start_row  起始
         * @param end_row    结束
         * @return box_ce应该的rowspan(合并的情况下)
         */
        public int resizeSpanByExtendable(BoxCE box_ce, Box2DCase boxer2D, int start_row, int end_row) {
            // Grows the span over following result units that hold this box, or are empty and map
            // into [start_row, end_row], filling the empty ones with the box. With start 2, end 3
            // and mappings 3, 3, 4 after the box, the span grows to 3 and stops at the 4.
            CellHelper cHelper = cellHelper;
            int rowspan = 1;

            int[] oi_rows = box2DCaseHelper.getOiUnits(boxer2D);
            int box_column = cHelper.getOppositeIndex(box_ce);
            BoxCE[][] boxs2D = boxer2D.boxs2D;
            for (int i = cHelper.getIndex(box_ce) + 1,
                         len = oi_rows.length;
                 i < len; i++) {
                if (box2DCaseHelper.getBoxCEByPosition(boxs2D, i, box_column) == box_ce) {
                    rowspan++;
                } else {
                    if ((box2DCaseHelper.getBoxCEByPosition(boxs2D, i, box_column) == null)
                            && (oi_rows[i] <= end_row) && (oi_rows[i] >= start_row)) {
                        box2DCaseHelper.setBoxCEByPosition(boxs2D, i, box_column, box_ce);
                        rowspan++;
                    } else {
                        break;
                    }

                }
            }

            return rowspan;
        }
    }

    /**
     * Row-lead instance: the left parent box sets the scale, then the up parent; empty child BEs
     * get the inserted box as left parent.
     */
    final Helper ROW_HELPER = new Helper(CellHelper.ROW_LEAD_Helper, CellElementCaseHelper.ROW_LEAD_HELPER,
            StaticCEListHelper.ROW_LEAD_HELPER, Box2DCaseHelper.ROW_LEAD_HELPER, true) {
        @Override
        public BoxCE getScaleBox(BE be) {
            if (be.left instanceof BoxCE) {
                return (BoxCE) be.left;
            }
            if (be.up instanceof BoxCE) {
                return (BoxCE) be.up;
            }
            return null;
        }

        @Override
        public ResultCellElement getExampleCellByEndIndex(PageRWorkSheet fromSheet, int endIndex, int c) {
            // Looks up the result cell at column c, row endIndex.
            return (ResultCellElement) fromSheet.getCellElement(c, endIndex);
        }
    };

    /**
     * Column-lead instance: the up parent box sets the scale first, and inserted empty boxes
     * become up parents.
     */
    private final Helper COL_HELPER = new Helper(CellHelper.COL_LEAD_HELPER, CellElementCaseHelper.COL_LEAD_HELPER,
            StaticCEListHelper.COL_LEAD_HELPER, Box2DCaseHelper.COL_LEAD_HELPER, false) {
        @Override
        public BoxCE getScaleBox(BE be) {
            if (be.up instanceof BoxCE) {
                return (BoxCE) be.up;
            }
            if (be.left instanceof BoxCE) {
                return (BoxCE) be.left;
            }
            return null;
        }

        @Override
        public ResultCellElement getExampleCellByEndIndex(PageRWorkSheet fromSheet, int endIndex, int c) {
            // Looks up the result cell at column endIndex, row c.
            return (ResultCellElement) fromSheet.getCellElement(endIndex, c);
        }
    };

    /**
     * @param rectcelist_list 矩阵单元格集合
     * @param boxer2D         填充结果放到这
     */
    private void ex_steady(List rectcelist_list, Box2DCase boxer2D) {
        // Steady members are nailed at their list's position: a single box as it is, several
        // merged into one box whose value combines them.
        Iterator rectcelistIt = rectcelist_list.iterator();
        while (rectcelistIt.hasNext()) {
            StaticCEList rectcelist = (StaticCEList) rectcelistIt.next();
            if (rectcelist.ce_array.length == 1) {
                boxer2D.__nail(rectcelist.ce_array[0], rectcelist.row, rectcelist.column);
            } else {
                boxer2D.__nail(rectcelist.ce_array, rectcelist.row, rectcelist.column);
            }

        }
    }

    private void __getCellElementParameters(TemplateCellElement ce, List parameterList) {

        // Collects parameters referenced by the cell's highlight conditions and, for data columns,
        // by the filter and custom group conditions.
        this.__getHighlightGParameters(ce.getHighlightGroup(), parameterList);
        this.__getValueParameters(ce.getValue(), parameterList);
    }

    private void __getHighlightGParameters(HighlightGroup highlights, List parameterList) {

        if (highlights == null) {
            return;
        }

        int count = highlights.size();

        for (int i = 0; i < count; i++) {
            Highlight highlight = highlights.getHighlight(i);

            if (highlight instanceof AbstractHighlight) {
                Condition con = ((AbstractHighlight) highlight).getCondition();
                ConditionUtils.getAllParameters(con, parameterList);
            }
        }
    }

    private void __getValueParameters(Object val, List parameterList) {
        if (val instanceof DSColumn) {
            DSColumn dsColumn = (DSColumn) val;
            ConditionUtils.getAllParameters(dsColumn.getCondition(), parameterList);

            if (parameterList != null && dsColumn.getGrouper() instanceof CustomGrouper) {
                ConditionGroup[] cg_array = ((CustomGrouper) dsColumn.getGrouper()).
                        getConditionGroups();

                if (cg_array != null) {
                    int len = cg_array.length;
                    for (int i = 0; i < len; i++) {
                        ConditionUtils.getAllParameters(cg_array[i].getCondition(), parameterList);
                    }
                }
            }
        }
    }

    private void __setParameterValues(List parameterList) {
        int len = parameterList.size();
        for (int i = 0; i < len; i++) {
            Parameter p = (Parameter) parameterList.get(i);
            // Names absent from the parameter map, or mapped to null, keep the parameter's current
            // value.
            Object val = parameterMap.get(p.getName());

            if (val == null) {
                continue;
            }

            p.setValue(val);
        }
    }

    /**
     * 寻找组成be的那个按行(或列)块正好是rs的行(列)块
     * 求得源行记录值
     *
     * @param be 给定的箱子
     * @param rs 数据集
     * @return 源行
     */
    private static int[] cc_be_source(BE be, DataModel rs) {
        // Rows a BE may draw from: those of its left and up parent boxes that came from this data
        // model. With neither, rows 0 to n-1; with one, its rows; with both, their intersection,
        // so {1,3,5,7} and {3,4,5} give {3,5}.
        if (rs == null) {
            return new int[0];
        }
        int[] leftRows = cc_ce_source((BoxCE) be.left, rs);
        int[] upRows = cc_ce_source((BoxCE) be.up, rs);

        if (leftRows == null && upRows == null) {
            try {
                return IntList.getRangeFromCache(rs.getRowCount());
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return new int[0];
            }
        } else if (leftRows == null) {
            return upRows;
        } else if (upRows == null) {
            return leftRows;
        } else {
            return intersect_int_array_4_sorted(leftRows, upRows);
        }
    }

    private static int[] intersect_int_array_4_unsorted(int[] array1, int[] array2) {
        int[] long_array = array1;
        int[] short_array = array2;
        if (array1.length < array2.length) {
            short_array = array1;
            long_array = array2;
        }
        Arrays.sort(short_array);

        IntList res = new IntList();

        int len = long_array.length;
        for (int i = 0; i < len; i++) {
            int idx = long_array[i];
            if (Arrays.binarySearch(short_array, idx) >= 0) {
                res.add(idx);
            }
        }

        return res.toArray();
    }

    /**
     * Merge-walks two ascending arrays and keeps the common values; each match advances both
     * sides, so a value present twice in both arrays is kept twice.
     */
    private static int[] intersect_int_array_4_sorted(int[] array1, int[] array2) {
        int[] a1, a2;
        a1 = array1;
        a2 = array2;

        IntList res = new IntList(Math.max(8, Math.max(a1.length, a2.length)));

        for (int i = 0, j = 0; i < a1.length && j < a2.length; ) {
            if (a1[i] > a2[j]) {
                j++;
            } else if (a1[i] < a2[j]) {
                i++;
            } else {//a1[i] == a2[j]
                res.add(a1[i]);
                i++;
                j++;
            }
        }
        return res.toArray();
    }


    /**
     * 求得ce在数据集rs中对应的源行，不可扩展的ce返回null
     */
    private static int[] cc_ce_source(BoxCE ce, DataModel rs) {
        // A non-extend box returns null, meaning no restriction; a box from another data model
        // defers to its BE's parents.
        if (ce == null
                || rs == null) {
            return null;
        }
        if (!(ce instanceof BoxCE_Extend)) {
            return null;
        } else {
            if (ce.getBeFrom().getSourceResultSet() == rs) {
                return ((BoxCE_Extend) ce).getRows();// CE_Extend返回的源行
            } else {
                return cc_be_source(ce.getBeFrom(), rs);
            }
        }
    }

    /**
     * @param executer
     * @param var      Atom columnRowRange
     * @param name     目标sheet的名字
     * @return 目标区域中的单元格数组
     */
    public Object resolveIntervalLiteral(SequenceExecuter executer, Atom var, String name) {
        // Resolves a range on another sheet or block by name. The current target is resolved here,
        // one still executing by its own SE, and a finished one through its template and result
        // mappings; an unknown name gives null.
        if (executer == null) {
            //没有设置过Sequence直接返回
            return null;
        }

        // 如果是本sheet，则直接返回当前的值
        int index = executer.getTargetIndexByTargetName(name);

        BoxCE[] result = null;
        if (index > -1) {
            if (!(var instanceof ColumnRowRange)) {
                return null;
            }
            if (index == executer.getCurrentExeIndex(this)) {
                result = resolveColumnRowRange((ColumnRowRange) var);
            } else if (executer.isExecuting(index)) {
                result = ((SE) executer.getExecuter(index)).resolveColumnRowRange((ColumnRowRange) var);
            } else {
                int[] crr_area = ExecutedReportNameSpaceUtils.dealWithColumnRowRange((ColumnRowRange) var);
                if (crr_area[0] == Integer.MAX_VALUE) {
                    return Primitive.NULL;
                }
                result = resolveOtherSheetColumnRowIntersect(executer.getTemplateByIndex(index), executer.getResultByIndex(index),
                        crr_area[0], crr_area[1],
                        crr_area[2], crr_area[3]);
            }
        }
        return result;
    }

    private BoxCE[] resolveOtherSheetColumnRowIntersect(TemplateElementCase tplEC, ResultElementCase resEC,
                                                        int column, int row, int width, int height) {
        // For each template cell in the area, the result rows and columns whose mapping points
        // back to it are collected, and the anchor cells there are returned. Template row 2
        // expanded to result rows 2 to 4 has the row mapping [0, 1, 2, 2, 2].
        Iterator ceIt = tplEC.intersect(column, row, width, height);

        int[] row_mapping_index = resEC == null ? null : resEC.getRowMappingArray();
        int[] col_mapping_index = resEC == null ? null : resEC.getColumnMappingArray();

        List res_ce_list = new ArrayList();

        while (ceIt.hasNext()) {
            CellElement ce = (CellElement) ceIt.next();
            //ce有可能为null
            if (ce == null) {
                continue;
            }

            int ri = ce.getRow();
            int ci = ce.getColumn();

            //对于一个已经执行的sheet来说，得到的模板单元格-》实际单元格  这个映射关系组
            IntList rowList = new IntList(128);
            IntList colList = new IntList(128);

            int len = row_mapping_index == null ? 0 : row_mapping_index.length;
            for (int i = 0; i < len; i++) {
                if (row_mapping_index[i] == ri) {
                    rowList.add(i);
                }
            }
            int len1 = col_mapping_index == null ? 0 : col_mapping_index.length;
            for (int i = 0; i < len1; i++) {
                if (col_mapping_index[i] == ci) {
                    colList.add(i);
                }
            }
            /* 从结果Sheet中，找到目标区域中的所有单元格*/
            int len2 = rowList.size();
            for (int i = 0; i < len2; i++) {
                int jlen = colList.size();
                for (int j = 0; j < jlen; j++) {
                    CellElement tar_ce = resEC.getCellElement(colList.get(j), rowList.get(i));
                    if (tar_ce == null) {
                        continue;
                    }
                    // Slots covered by a spanning cell are skipped unless they are its anchor.
                    if (tar_ce.getRow() != rowList.get(i) || tar_ce.getColumn() != colList.get(j)) {
                        continue;
                    }
                    res_ce_list.add(tar_ce);
                }
            }
        }
        return (BoxCE[]) (BoxCE[]) res_ce_list.toArray(new BoxCE[res_ce_list.size()]);
    }



    /**
     * 解析一个片段
     *
     * @param range 片段
     * @return 单元格数组
     */
    public BoxCE[] resolveColumnRowRange(ColumnRowRange range) {
        // A range whose two ends name the same template cell is resolved inside that cell's BEB;
        // other ranges walk the rectangle of template cells.
        ColumnRowLiteral from = range.getFrom(), to = range.getTo();
        if (to == null) {
            return resolveColumnRowLiteral(from);
        }
        ColumnRow from_columnrow = from.getTargetColumnRow();
        ColumnRow to_columnrow = to.getTargetColumnRow();
        BoxCE[] from_ce_array = resolveColumnRowLiteral(from);
        BoxCE[] to_ce_array = resolveColumnRowLiteral(to);
        List res_ce_list = new ArrayList();

        if (ComparatorUtils.equals(from_columnrow, to_columnrow)) {
            // in the same beb
            // 可以处理数据集下面的范围选择跨所有的组
            Map be_indexList_map = new HashMap();
            int min_be_index_in_beb = Integer.MAX_VALUE, max_be_index_in_beb = -1;

            // Collects, per BE, the zero-based result indexes of both ends and the range of BE
            // positions between them.
            int len = from_ce_array.length;
            for (int i = 0; i < len; i++) {
                BE be_from = from_ce_array[i].getBeFrom();
                min_be_index_in_beb = Math.min(min_be_index_in_beb, be_from.index_in_beb());
                max_be_index_in_beb = Math.max(max_be_index_in_beb, be_from.index_in_beb());
                if (be_indexList_map.containsKey(be_from)) {
                    IntList intList = (IntList) be_indexList_map.get(be_from);
                    intList.add(from_ce_array[i].get_result_index() - 1);
                } else {
                    IntList intList = new IntList();
                    be_indexList_map.put(be_from, intList);
                    intList.add(from_ce_array[i].get_result_index() - 1);
                }
            }
            int len1 = to_ce_array.length;
            for (int i = 0; i < len1; i++) {
                BE be_from = to_ce_array[i].getBeFrom();
                min_be_index_in_beb = Math.min(min_be_index_in_beb, be_from.index_in_beb());
                max_be_index_in_beb = Math.max(max_be_index_in_beb, be_from.index_in_beb());
                if (be_indexList_map.containsKey(be_from)) {
                    IntList intList = (IntList) be_indexList_map.get(be_from);
                    intList.add(to_ce_array[i].get_result_index() - 1);
                } else {
                    IntList intList = new IntList();
                    be_indexList_map.put(be_from, intList);
                    intList.add(to_ce_array[i].get_result_index() - 1);
                }
            }

            BEB beb = getBEB5BEB2D(from_columnrow.getColumn(), from_columnrow.getRow(), true);
            if (beb == null) {
                return new BoxCE[0];
            }
            BE[] be_array = beb.get_be_array();
            // BEs strictly between the ends contribute every box, and an end BE only its boxes
            // between its smallest and largest recorded index. For a start at the third box of BE
            // 0 and an end at the second box of BE 2, BE 0 yields its third box, BE 1 all its
            // boxes and BE 2 its second box.
            for (int i = min_be_index_in_beb; i <= max_be_index_in_beb; i++) {
                BE be_from = be_array[i];
                if (be_indexList_map.containsKey(be_from)) {
                    IntList intList = (IntList) be_indexList_map.get(be_from);
                    int min = Integer.MAX_VALUE;
                    int max = -1;
                    for (int j = 0; j < intList.size(); j++) {
                        min = Math.min(min, intList.get(j));
                        max = Math.max(max, intList.get(j));
                    }
                    for (int k = min; k <= max; k++) {
                        res_ce_list.add(be_from.ce_array[k]);
                    }

                } else {
                    res_ce_list.addAll(Arrays.asList(be_from.ce_array));
                }
            }
        } else {
            // 如果不在一个BEB中，只能按原始的方式运算
            int min_column = Math.min(from_columnrow.column, to_columnrow.column);
            int max_column = Math.max(from_columnrow.column, to_columnrow.column);
            int min_row = Math.min(from_columnrow.row, to_columnrow.row);
            int max_row = Math.max(from_columnrow.row, to_columnrow.row);
            Map location = cc_columnrow_index_map_default();
            Set ceset = new HashSet();
            // Merged template cells are visited once through ceset; the end cells reuse the arrays
            // already resolved.
            for (int c = min_column; c <= max_column; c++) {
                for (int r = min_row; r <= max_row; r++) {
                    CellElement ce = elementCase.getCellElement(c, r);
                    if (ce == null || ceset.contains(ce)) {
                        continue;
                    } else {
                        ceset.add(ce);
                    }
                    if (c == from_columnrow.getColumn() && r == from_columnrow.getRow()) {
                        res_ce_list.addAll(Arrays.asList(from_ce_array));
                    } else if (c == to_columnrow.getColumn() && r == to_columnrow.getRow()) {
                        res_ce_list.addAll(Arrays.asList(to_ce_array));
                    } else {
                        BoxCE[] resolve_ce_array = resolveColumnRow(ColumnRow.valueOf(c, r), location);
                        res_ce_list.addAll(Arrays.asList(resolve_ce_array));
                    }
                }
            }

        }
        return (BoxCE[]) res_ce_list.toArray(new BoxCE[res_ce_list.size()]);
    }

    /**
     * 解析Literal
     *
     * @param literal 单元格对象
     * @return 单元格数组
     */
    private BoxCE[] resolveColumnRowLiteral(ColumnRowLiteral literal) {
        // A plain reference first looks for the target among the current PE's ancestors, so a cell
        // referring to its own parent gets that parent's boxes.
        if (literal.isPureColumnRow()) {
            BoxCE[] boxes = resolveColumnRowFromParentOfPE(current_cc_PE(), literal.getTargetColumnRow());
            if (boxes != null) {
                return boxes;
            }
        }
        Map default_columnrow_index_map = cc_columnrow_index_map_default();
        return resolveColumnRow(literal.getTargetColumnRow(),
                literal.getLeftLocation(),
                literal.getUpLocation(),
                literal.getCondition(),
                literal.getStart(),
                literal.getEnd(),
                default_columnrow_index_map);
    }

    /**
     * 根据默认位置解析
     *
     * @param columnrow 单元格
     * @return 单元格数组
     */
    protected BoxCE[] resolveColumnRowByDefaultLocation(ColumnRow columnrow) {
        return resolveColumnRow(columnrow, cc_columnrow_index_map_default());
    }

    /**
     * 解析单元格
     *
     * @param columnrow 单元格对象
     * @param location  位置
     * @return 单元格数组
     */
    BoxCE[] resolveColumnRow(ColumnRow columnrow, Map location) {
        return resolveColumnRow(columnrow, null, null, null, null, null, location);
    }


    /**
     * 解析单元格
     *
     * @param tar_columnrow    单元格
     * @param leftLocation     左位置
     * @param upLocation       上位置
     * @param con              过滤条件
     * @param start_ex         开始位置
     * @param end_ex           结束位置
     * @param default_columnrow_index_map 默认位置
     * @return 单元格数组
     */
    private BoxCE[] resolveColumnRow(ColumnRow tar_columnrow,
                                     ColumnRowLocation leftLocation, ColumnRowLocation upLocation, Node con,
                                     Node start_ex, Node end_ex, Map default_columnrow_index_map) {
        // Resolves a reference to the boxes of the target cell, narrowed by left and up locations,
        // a condition and a start/end slice. The target is normalized to the anchor of its
        // template cell and calculated first unless it is currently executing.
        TemplateCellElement tar_ce = elementCase.getTemplateCellElement(tar_columnrow.column, tar_columnrow.row);
        if (tar_ce == null) {
            return new BoxCE[0];
        }
        tar_columnrow = ColumnRow.valueOf(tar_ce.getColumn(), tar_ce.getRow());
        if (!executing_columnrow_list.contains(tar_columnrow)) {
            // 不在执行中的单元格先求值
            calculateCellElement(tar_ce, false);
        }
        FamilyMember member = genealogy[tar_ce.getRow()][tar_ce.getColumn()]; // 找血缘对象
        List left_parent_columnrowPath = new ArrayList();        // 左父格路径
        left_parent_columnrowPath.add(tar_columnrow);
        FamilyMember parent = member;

        // Parent paths run from the root to the target: C3 with left parent B3, whose left parent
        // is A3, gives [A3, B3, C3].
        while (parent != null && parent.leftParent != null) {
            parent = parent.leftParent;
            left_parent_columnrowPath.add(ColumnRow.valueOf(parent.current.getColumn(), parent.current.getRow()));
        }
        //left_parent_columnrowPath 反转为从顶层祖先开始
        Collections.reverse(left_parent_columnrowPath);

        //up_parent_columnrowPath 沿着up标签走到顶层血缘

        List up_parent_columnrowPath = new ArrayList();
        up_parent_columnrowPath.add(tar_columnrow);
        parent = member;
        while (parent != null && parent.upParent != null) {
            parent = parent.upParent;
            up_parent_columnrowPath.add(ColumnRow.valueOf(parent.current.getColumn(), parent.current.getRow()));
        }
        Collections.reverse(up_parent_columnrowPath);
        if (!advancedAnalysis) {
            if (leftLocation != null || upLocation != null) {
                throw new RegistEditionException(VT4FR.ADVANCED_FORMULA, false, Inter
                        .getLocText("the_target_cell_is_at") + " " + tar_columnrow + ".");//"目标单元格在"
            }
        }

        //只给了一边的位置时, 用其中指向目标单元格本身的那一维补出另一边的位置
        if (leftLocation != null && upLocation == null) {
            // When one side gives a location, the dimension naming the target itself is copied to
            // the other side.
            if (leftLocation != ColumnRowLocation.ALL) {
                LocationDim[] dims = leftLocation.getDims();
                for (int i = 0, len = dims.length; i < len; i++) {
                    if (dims[i].getColumnrow().equals(tar_columnrow)) {
                        upLocation = new ColumnRowLocation(new LocationDim[]{new LocationDim(dims[i].getColumnrow(),
                                dims[i].getOp(), dims[i].getIndex())});

                        break;
                    }
                }
            }
        } else if (leftLocation == null && upLocation != null) {
            if (upLocation != ColumnRowLocation.ALL) {
                LocationDim[] dims = upLocation.getDims();
                for (int i = 0, len = dims.length; i < len; i++) {
                    if (dims[i].getColumnrow().equals(tar_columnrow)) {
                        leftLocation = new ColumnRowLocation(new LocationDim[]{new LocationDim(dims[i].getColumnrow(),
                                dims[i].getOp(), dims[i].getIndex())});
                        break;
                    }
                }
            }
        }

        List ce_list = new ArrayList();

        // the columnIndex default 0 means all the elements.
        int ce_index = 0;

        BE[] be_array;

        // Both ALL takes every BE; otherwise the BEs are filtered by the left indexes from the
        // root, by the up indexes from the tail, or both, and ce_index comes from the last path
        // entry.
        if (leftLocation == ColumnRowLocation.ALL && upLocation == ColumnRowLocation.ALL) {
            // m10-->all.m10-->all
            be_array = cc_be_list_all(tar_columnrow);

        } else if (leftLocation != ColumnRowLocation.ALL && upLocation == ColumnRowLocation.ALL) {
            // m10-->left.m10-->all

            int[] left_parent_indexs = cc_location_columnrow_path_indexs(leftLocation,
                    default_columnrow_index_map, left_parent_columnrowPath);
            be_array = cc_be_array_from_one_side(left_parent_indexs, cc_be_list_all(tar_columnrow), true);
            ce_index = left_parent_indexs[left_parent_indexs.length - 1];

        } else if (leftLocation == ColumnRowLocation.ALL && upLocation != ColumnRowLocation.ALL) {
            // m10-->all.m10-->top
            int[] up_parent_indexs = cc_location_columnrow_path_indexs(upLocation,
                    default_columnrow_index_map, up_parent_columnrowPath);
            be_array = cc_be_array_from_one_side_trackFromTail(up_parent_indexs, cc_be_list_all(tar_columnrow), false);
            ce_index = up_parent_indexs[up_parent_indexs.length - 1];
        } else {
            // m10-->left.m10-->top

            int[] left_parent_indexs = cc_location_columnrow_path_indexs(leftLocation,
                    default_columnrow_index_map, left_parent_columnrowPath);
            int[] up_parent_indexs = cc_location_columnrow_path_indexs(upLocation,
                    default_columnrow_index_map, up_parent_columnrowPath);

            be_array = cc_be_array_from_one_side(left_parent_indexs, cc_be_list_all(tar_columnrow), true);
            be_array = cc_be_array_from_one_side_trackFromTail(up_parent_indexs, be_array, false);

            // 左边没有指定序号时取上边的序号
            ce_index = left_parent_indexs[left_parent_indexs.length - 1];
            ce_index = (ce_index == 0) ? up_parent_indexs[up_parent_indexs.length - 1] : ce_index;
        }

        Set be_cc_set = (Set) calculator.getAttribute(BE_CC_SET);
        LinkedList pe_cc_list = (LinkedList) calculator.getAttribute(PE_CC_LIST);
        SE current_se = (SE) calculator.getAttribute(CUR_SE);
        for (int i = 0; i < be_array.length; i++) {
            BoxCE[] ce_array = be_array[i].cc_ce_array(calculator, be_cc_set, pe_cc_list, current_se);
            // ce_index 0 takes every box of each BE, a positive value the box at that 1-based
            // position, and a negative value counts from the end, so -1 with 4 boxes takes the
            // fourth. Out-of-range indexes add nothing.
            if (ce_index == 0) {
                ce_list.addAll(Arrays.asList(ce_array));
            } else if (ce_index > 0 && ce_index <= ce_array.length) {
                ce_list.add(ce_array[ce_index - 1]);
            } else if (ce_index < 0 && ce_index + ce_array.length >= 0) {
                ce_list.add(ce_array[ce_index + ce_array.length]);
            }
        }

        // Filter for the condition.
        if (con != null) {
            // Each box is pushed as the current PE while the condition runs; only a Boolean TRUE
            // keeps it, and an error drops it.
            NameSpace hiConNameSpace = new HiConNameSpace(cc_columnrow_index_map_default(), this);
            calculator.pushNameSpace(hiConNameSpace);
            List survivors = new ArrayList();
            LinkedList cur_pe_list = (LinkedList) calculator.getAttribute(PE_CC_LIST);
            for (int i = 0, len = ce_list.size(); i < len; i++) {
                BoxCE ce = (BoxCE) ce_list.get(i);
                cur_pe_list.add(ce);
                try {
                    if (Boolean.TRUE.equals(calculator.evalValue(con))) {
                        survivors.add(ce);
                    }
                } catch (UtilEvalError e) {
                    String message = "error happens at calculate formula\n" + "formula expression is " + con
                            + "\nerror message is " + e.getMessage();

                    FRContext.getLogger().error(message, e);
                }
                cur_pe_list.removeLast();
            }
            ce_list = survivors;
            calculator.removeNameSpace(hiConNameSpace);
        }
        //Filter for the start and end
        int start = 1, end = -1;
        // start alone selects one element, and negative values count from the end. In a list of 5,
        // start 2 gives the second element, start 2 with end -1 gives the second to fifth, and
        // start -2 gives the fourth.
        if (start_ex != null) {
            try {
                Object re = calculator.evalValue(start_ex);
                if (re instanceof Number) {
                    end = start = ((Number) re).intValue();
                }
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        if (end_ex != null) {
            try {
                Object re = calculator.evalValue(end_ex);
                if (re instanceof Number) {
                    end = ((Number) re).intValue();
                }
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        List res_list;
        if (start == 1 && end == -1) {
            res_list = ce_list;
        } else {
            if (start < 0) {
                start = ce_list.size() + start;
            } else {
                start = start - 1;
            }
            start = Math.max(start, 0);
            if (end < 0) {
                end = ce_list.size() + end;
            } else {
                end = end - 1;
            }
            end = Math.min(end, ce_list.size() - 1);
            res_list = new ArrayList();
            for (int i = start; i <= end; i++) {
                res_list.add(ce_list.get(i));
            }
        }
        return (BoxCE[]) res_list.toArray(new BoxCE[res_list.size()]);
    }

    /**
     * 单元格地址对象
     *
     * @param columnrow_address 地址对象
     * @return 位置索引
     */
    protected Object resolveCRAddress(CRAddress columnrow_address) {
        // Gives the result index of the ancestor box built from the target cell, or 0 when none is
        // on the current path.
        ColumnRow target = columnrow_address.getTarget();
        BoxCE target_ce = resolveCEParentColumnRow(target);
        if (target_ce != null) {
            return new Integer(target_ce.get_result_index());
        }
        return new Integer(0);
    }

    /**
     * 根据单元格计算出其值
     *
     * @param target      单元格
     * @param calculator  计算器
     * @return  单元格的值
     */
    protected Object resolveCRValue(ColumnRow target, CalculatorProvider calculator) {
        // Returns the value of that ancestor box, or null.
        BoxCE target_ce = resolveCEParentColumnRow(target);
        if (target_ce != null) {
            return target_ce.getValue();
        }
        return null;
    }

    /**
     * Default source rows, used by the data set function that ignores the cell context.
     */
    private SOURCE xsource = new SOURCE();

    /**
     * Context-restricted rows: rows passed by an outer template for the same model first, then the
     * rows of the current box or BE ancestors, and the default otherwise.
     */
    private SOURCE nsource = new SOURCE() {
        @Override
        public int[] getSourceRows(DataModel model) {
            PE current_pe = current_cc_PE();
            if (calculator.getAttribute(RowsDataModel.class) != null
                    && model == ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getDataModel()) {
                return ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getRows();
            } else if (current_pe instanceof BoxCE) {
                return cc_ce_source((BoxCE) current_pe, model);
            } else if (current_pe != null) {
                return cc_be_source((BE) current_pe, model);
            } else {
                return super.getSourceRows(model);
            }
        }
    };


	/**
	 * Data set functions called from formulas; they record the rows they picked for the current BE
	 * so its boxes can be expanded from them.
	 */
	public class SEDataSetFunction extends DataSetFunction {

		/**
		 * 解析数据集函数
		 */
		public Object resolveFunction(String dsName, Node[] con_array, char mark) {

			// Rows are restricted by the current cell's parents.
			return __fn__(dsName, con_array, mark, nsource);
		}

		public Object resolveXFunction(String dsName, Node[] con_array,
				char mark) {
			// Rows are not restricted by the cell context.
			return __fn__(dsName, con_array, mark, xsource);
		}
		
		/**
		 * Arguments are the value expression, an optional filter, an optional sort direction and
		 * an optional sort key. No arguments or an empty data model give null.
		 */
		private Object __fn__(String dsName, Node[] con_array, char mark, SOURCE source) {
			if (con_array.length == 0) {
				return null;
			}

			BE current_be = last_cur_cc_BE();
			Object[] res = resolveRelationResultSet(dsName, current_be);
			dsName = (String)res[0];
			DataModel dataModel = (DataModel)res[1];

			try {
				if (dataModel == null || dataModel.getColumnCount() == 0
						|| dataModel.getRowCount() == 0) {
					return null;
				}
			} catch (TableDataException e) {
				return null;
			}

			current_cc_PE();
			int[] sourceRows = source.getSourceRows(dataModel);
			Map be_cc_rows_map = (Map)calculator.getAttribute(BE_CC_ROWS_MAP);

			if (current_be != null) {
				current_be.setSourceDSName(dsName);
				current_be.setSourceResultSet(dataModel);
				// The rows are recorded for the current BE before filtering and again after, so
				// formula boxes of that BE carry the final rows.
				be_cc_rows_map.put(current_be, sourceRows);
			}

			SingleRowNameSpace ns = new SingleRowNameSpace(dataModel, -1, null);
			calculator.pushNameSpace(ns);

			if (con_array.length > 1) {
				// 第二个参数为过滤条件
				sourceRows = fn_source_filter(con_array[1], sourceRows, ns,
						calculator);
				if (current_be != null) {
					be_cc_rows_map.put(current_be, sourceRows);
				}
				// An empty filter result removes the namespace and gives null.
				if (sourceRows.length == 0) {
					calculator.removeNameSpace(ns);
					return null;
				}
			}

			boolean need_sort = false;
			boolean sort_order = true;
			// Only Boolean TRUE counts as true here; an error keeps the default true but still
			// marks the result for sorting.
			if (con_array.length > 2) {
				try {
					// 代表的意思是true++,false--，为null时也为false
					sort_order = Boolean.TRUE.equals(calculator
							.evalValue(con_array[2]));
				} catch (UtilEvalError e) {
					String message = "error happens at calculate formula\nformula expression is "
							+ con_array[2]
							+ "\nerror message is "
							+ e.getMessage();
					FRContext.getLogger().error(message, e);
				}
				need_sort = true;
			}
			if (con_array.length > 3) {

				// With a sort key the rows are sorted by that key before values are computed, and
				// the value-based sort below is cancelled.
				ArraySerialComparatorUseRowIndex com1 = new ArraySerialComparatorUseRowIndex(
						new Node[] { con_array[3] },
						new boolean[] { sort_order }, sourceRows, calculator,
						ns);
				Integer[] sort_target = new Integer[sourceRows.length];
				for (int i = 0, len = sort_target.length; i < len; i++) {
					sort_target[i] = new Integer(i);
				}
				Arrays.sort(sort_target, com1);
				int[] new_source_rows = new int[sourceRows.length];
				for (int i = 0, len = sourceRows.length; i < len; i++) {
					new_source_rows[i] = sourceRows[sort_target[i].intValue()];
				}
				// 数组串行重新分配
				sourceRows = new_source_rows;
				need_sort = false;
			}

			Object[] result_array = fn_cc_ex_result(con_array[0], sourceRows,
					dataModel, ns, calculator);
			calculator.removeNameSpace(ns);
			// 没有排序表达式时按结果数组本身排序
			if (need_sort) {
				// Without a key, rows and values are sorted together by the computed values.
				ArraySerialComparatorUseArrayIndex com1 = new ArraySerialComparatorUseArrayIndex(
						result_array, sort_order);
				int sourceRow_len = sourceRows.length;
				Integer[] sort_target = new Integer[sourceRow_len];
				for (int i = 0, len = sort_target.length; i < len; i++) {
					sort_target[i] = new Integer(i);
				}
				Arrays.sort(sort_target, com1);
				int[] new_source_rows = new int[sourceRow_len];
				Object[] new_result_array = new Object[sourceRow_len];
				for (int i = 0; i < sourceRow_len; i++) {
					new_source_rows[i] = sourceRows[sort_target[i].intValue()];
					new_result_array[i] = result_array[sort_target[i]
							.intValue()];
				}
				// 数组串行重新分配
				sourceRows = new_source_rows;
				result_array = new_result_array;
			}

			// Mark G groups consecutive equal values; other marks keep one value per row.
			if ('G' == mark) {
				return fn_gmark_rebuild_result(result_array, sourceRows, current_be, boxFactory);
			}

			return fn_smark_rebuild_result(result_array, sourceRows, current_be, boxFactory);
		}

		public Object resolveColumnCount(String dsName, Node[] con_array) {
			// Column count of the named model, or 0 when it cannot be read.
			DataModel resultSet = __us_name2ResultSet(dsName);
			try {
				return new Integer(resultSet.getColumnCount());
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				return new Integer(0);
			}
		}

		public Object resolveColumnName(String dsName, Node[] con_array) {

			// The index argument is 1-based, so 2 names the second column; a non-number or an
			// unreadable column returns the expression text.
			if (con_array.length == 0 || con_array[0] == null) {
				return "";
			}

			Node index_ex = con_array[0];
			Object ex_result = null;
			try {
				ex_result = calculator.evalValue(index_ex);
			} catch (UtilEvalError e) {
				String message = "error happens at calculate formula\nformula expression is "
						+ index_ex + "\nerror message is " + e.getMessage();
				FRContext.getLogger().error(message, e);
			}
			String res_name = null;
			if (ex_result instanceof Number) {
				// 转成0开始
				int columnIndex = ((Number) ex_result).intValue() - 1;
				// 返回给定索引数据集名称的列名
				DataModel resultSet = __us_name2ResultSet(dsName);
				try {
					res_name = resultSet.getColumnName(columnIndex);
				} catch (TableDataException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			// 取不到列名时返回表达式本身
			if (res_name == null) {
				res_name = index_ex.toString();
			}
			return res_name;
		}

		/**
		 * 处理数据集名并取得对应的数据集
		 * 
		 * @param dsName
		 * @param be
		 * @return [处理后的数据集名,数据集]
		 */
		private Object[] resolveRelationResultSet(String dsName, BE be) {

			// Looks up the model by processed name, then by the data set a parent expanded from,
			// then by plain name.
			Object[] res = dealWithDsName(dsName);
			dsName = (String)res[0];
			if (res[1] == null) {
				res[1] = cc_be_source_resultset(be, dsName);
			}
			if (res[1] == null) {
				res[1] = __s_name2ResultSet(dsName);
			}
			return res;
		}

		/**
		 * 数据集函数取列值
		 * 
		 * @param dsName
		 * @param con_array
		 * @return
		 */
		public Object resolveColumn(String dsName, Node[] con_array) {
			// Returns the column's values for the rows in context and gives the current BE one box
			// per row when it has none yet.
			if (con_array.length < 1) {
				return null;
			}
			BE current_be = last_cur_cc_BE();
			Object[] res = resolveRelationResultSet(dsName, current_be);
			dsName = (String)res[0];
			DataModel resultSet = (DataModel)res[1];

			int columnIndex = fn_cc_column_index(con_array[0], resultSet,
					calculator);

			int[] sourceRows = null;
			PE current_pe = current_cc_PE();
			// Rows come from the outer template for the same model first, then from the current
			// box or BE parents; without a current PE every row of the model is used.
			if ((RowsDataModel)calculator.getAttribute(RowsDataModel.class) != null
					&& resultSet == ((RowsDataModel)calculator
							.getAttribute(RowsDataModel.class)).getDataModel()) {
				sourceRows = ((RowsDataModel)calculator
						.getAttribute(RowsDataModel.class)).getRows();
			} else if (current_pe instanceof BoxCE) {
				sourceRows = cc_ce_source((BoxCE)current_pe, resultSet);
			} else if (current_pe == null) {
				if (resultSet != null) {
					try {
						sourceRows = IntList.getRangeFromCache(resultSet
								.getRowCount());
					} catch (TableDataException e) {
						FRContext.getLogger().error(e.getMessage(), e);
						sourceRows = new int[0];
					}
				} else {
					sourceRows = new int[0];
				}
			} else {
				sourceRows = cc_be_source((BE)current_pe, resultSet);
			}
			if (current_be != null) {
				current_be.setSourceDSName(dsName);
				current_be.setSourceResultSet(resultSet);
				Map be_cc_rows_map = (Map)calculator.getAttribute(BE_CC_ROWS_MAP);
				be_cc_rows_map.put(current_be, sourceRows);
			}
			Object[] result_array = new Object[sourceRows.length];
			for (int i = 0, len = result_array.length; i < len; i++) {
				result_array[i] = DataCoreUtils.getTableDataValue(resultSet,
						sourceRows[i], columnIndex);
			}

			return fn_smark_rebuild_result(result_array, sourceRows, current_be, boxFactory);
		}

		public Object resolveValue(String dsName, Node[] con_array) {
			// Row and column are 1-based; a row that is not a number stays Integer.MIN_VALUE and
			// is passed to getTableDataValue unchanged.
			if (con_array.length < 2) {
				return null;
			}

			DataModel resultSet = __us_name2ResultSet(dsName);

			Node row_idx_ex = con_array[0];
			Node col_idx_ex = con_array[1];
			int rowIndex = Integer.MIN_VALUE;
			try {
				// 行索引
				if (row_idx_ex != null) {
					Object row_result = calculator.evalValue(row_idx_ex);
					if (row_result instanceof Number) {
						rowIndex = ((Number) row_result).intValue() - 1;
					}
				}
			} catch (UtilEvalError e) {
				String message = "error happens at calculate formula\nformula expression is "
						+ row_idx_ex + "\nerror message is " + e.getMessage();
				FRContext.getLogger().error(message, e);
			}
			int columnIndex = fn_cc_column_index(col_idx_ex, resultSet,
					calculator);

			return DataCoreUtils.getTableDataValue(resultSet, rowIndex,
					columnIndex);
		}

	}

	/**
	 * 
	 * @param result_array
	 * @param sourceRows
	 * @param current_be
	 *            有可能为空
	 * @param boxFactory
	 * @return
	 */
	private static Object fn_gmark_rebuild_result(Object[] result_array,
			int[] sourceRows, BE current_be, BoxFactory boxFactory) {

		// Groups consecutive equal values: results [a, a, b, a] over rows [0, 1, 2, 3] give values
		// [a, b, a] with rows {0,1}, {2} and {3}. A BE without boxes gets one NULL extend box per
		// group.
		List res_list = new ArrayList();
		List int_array_list = new ArrayList();
		Object last_obj = null;
		// 合并相同(格子数组)
		IntList last_ilist = new IntList();
		for (int i = 0, len = result_array.length; i < len; i++) {

			Object current_obj = result_array[i];
			if (i == 0) {
				last_obj = current_obj;
				res_list.add(current_obj);
				last_ilist.add(sourceRows[i]);
			} else if (ComparatorUtils.equals(last_obj, current_obj)) {
				last_ilist.add(sourceRows[i]);
			} else {
				int_array_list.add(last_ilist.toArray());
				last_obj = current_obj;

				res_list.add(current_obj);
				last_ilist.clear();
				last_ilist.add(sourceRows[i]);
			}
		}
		// The last open group is closed after the loop; for an empty result this adds one empty
		// row array but no value.
		int_array_list.add(last_ilist.toArray());

		if (current_be != null && current_be.ce_array == null) {

			BoxCE[] ce_array = new BoxCE_Extend[res_list.size()];
			for (int i = 0, len = ce_array.length; i < len; i++) {

				ce_array[i] = boxFactory.createBoxCEExtend(
						(int[])int_array_list.get(i), Primitive.NULL,
						current_be);
			}
			current_be.ce_array = ce_array;
		}
		return new FArray(res_list);
	}
	
	/**
	 * 不合并相同值,每行生成一个扩展格
	 * 
	 * @param result_array
	 * @param sourceRows
	 * @param current_be
	 * @param boxFactory
	 * @return
	 */
	private static Object fn_smark_rebuild_result(Object[] result_array,
			int[] sourceRows, BE current_be, BoxFactory boxFactory) {
		// One value per source row and, for a BE without boxes, one NULL extend box per source
		// row.
		List res_list = new ArrayList();
		for (int i = 0, len = result_array.length; i < len; i++) {
			res_list.add(result_array[i]);
		}
		if (current_be != null && current_be.ce_array == null) {
			BoxCE[] ce_array = new BoxCE_Extend[sourceRows.length];
			for (int i = 0, len = ce_array.length; i < len; i++) {
				ce_array[i] = boxFactory.createBoxCEExtend(
						new int[] { sourceRows[i] }, Primitive.NULL,
						current_be);
			}
			current_be.ce_array = ce_array;
		}
		return new FArray(res_list);
	}

	/**
	 * @param con
	 *            (1-n)
	 * @param resultSet
	 * @param calculator
	 * @return
	 */
	private static int fn_cc_column_index(Node con, DataModel resultSet,
			Calculator calculator) {
		// A number is a 1-based index, so 3 gives 2; another value is matched by name against the
		// model's columns. Anything unresolved stays Integer.MIN_VALUE.
		int columnIndex = Integer.MIN_VALUE;

		Object col_result = null;
		try {
			if (con != null) {
				col_result = calculator.evalValue(con);
				if (col_result instanceof Number) {
					// 列索引1开始
					columnIndex = ((Number) col_result).intValue() - 1;// 提前减1
				} else if (col_result != null) {

					String columnName = col_result.toString();
					try {
						for (int i = 0, len = resultSet.getColumnCount(); i < len; i++) {
							if (ComparatorUtils.tableDataColumnNameEquals(
									columnName, resultSet.getColumnName(i))) {
								columnIndex = i;
								break;
							}
						}
					} catch (TableDataException e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}
		} catch (UtilEvalError e) {
			String message = "error happens at calculate formula\nformula expression is "
					+ con + "\nerror message is " + e.getMessage();
			FRContext.getLogger().error(message, e);
		}
		return columnIndex;
	}

	/**
	 * 根据PE位置找父格
	 * 
	 * @param columnrow
	 */
	private BoxCE resolveCEParentColumnRow(ColumnRow columnrow) {

		// Starts from the box at the calculator's ColumnRow attribute when there is one, else from
		// the current PE, and climbs parents until a box built from the target template cell is
		// found.
		BoxCE target_ce = null;
		BoxCE box;
		if ((box = current_cc_Box()) != null) {
			target_ce = findCEParent(box, columnrow);
		} else {
			PE cur_pe = current_cc_PE();

			if (cur_pe instanceof BoxCE) {
				target_ce = findCEParent((BoxCE) cur_pe, columnrow);
			} else if (cur_pe instanceof BE) {
				target_ce = findBEParent((BE) cur_pe, columnrow);
			}
		}
		return target_ce;
	}

	/**
	 * 
	 * @param be
	 * @param columnrow
	 * @return
	 */
	private static BoxCE findBEParent(BE be, ColumnRow columnrow) {
		// 左，优先匹配
		BoxCE res = findCEParent((BoxCE) be.left, columnrow);
		// The left chain is searched fully before the up chain.
		if (res != null) {
			return res;
		}
		// 上
		return findCEParent((BoxCE) be.up, columnrow);
	}

	/**
	 * 从开始格子上找
	 * 
	 * @param ce
	 * @return
	 */
	private static BoxCE findCEParent(BoxCE ce, ColumnRow columnrow) {
		// A box matches when its BE was built from the target template cell; otherwise the search
		// continues through its BE's parents.
		if (ce == null) {
			return null;
		}
		BE be_from = ce.getBeFrom();
		CellElement ce_from = be_from.get_ce_from();
		if (ce_from.getColumn() == columnrow.column
				&& ce_from.getRow() == columnrow.row) {
			return ce;
		}
		return findBEParent(be_from, columnrow);
	}

	/**
	 * 获取位置与结果索引对应的表
	 * 
	 * @return
	 */
	private Map cc_columnrow_index_map_default() {
		// Maps each ancestor template position on the current path to its box's result index, such
		// as {A3: 2} when the current box hangs under the second box of A3.
		Map columnrow_index_map = new HashMap();
		PE cur_pe = current_cc_PE();
		if (cur_pe instanceof BoxCE) {
			cc_ce_location((BoxCE) cur_pe, columnrow_index_map);
		} else if (cur_pe instanceof BE) {
			cc_be_location((BE) cur_pe, columnrow_index_map);
		} else {
			BoxCE location_ce = current_cc_Box();
			if (location_ce != null) {
				this.cc_ce_location(location_ce, columnrow_index_map);
			}
		}
		return columnrow_index_map;
	}

	// 处理BE左边或上面的格
	private void cc_be_location(BE be, Map parent_index_map) {
		cc_ce_location((BoxCE) be.left, parent_index_map);
		cc_ce_location((BoxCE) be.up, parent_index_map);
	}

	/**
	 * 结果索引与格子位置对应
	 * 
	 * @param ce
	 * @param parent_index_map
	 */
	private void cc_ce_location(BoxCE ce, Map parent_index_map) {
		if (ce == null) {
			return;
		}
		// 结果表上的索引
		int index = ce.get_result_index();
		// Records this box, then its BE's left and up parents; a position reached twice keeps the
		// later entry, from the up side.
		CellElement ce_from = ce.getBeFrom().get_ce_from();
		parent_index_map.put(ColumnRow.valueOf(ce_from.getColumn(),
				ce_from.getRow()), new Integer(index));

		this.cc_be_location(ce.getBeFrom(), parent_index_map);
	}

	/**
	 * 位置维度的索引
	 * 
	 * @param location
	 * @param default_columnrow_index_map
	 * @param column_row_path_list
	 * @return
	 */
	private static int[] cc_location_columnrow_path_indexs(
			ColumnRowLocation location, Map default_columnrow_index_map,
			List column_row_path_list) {
		// Computes an index per path position. Without a dimension the current index is used, or 0
		// when the position is not on the current path. With one, op 1 adds, op 2 subtracts, and
		// other ops set the given index, where 0 keeps the current one.
		LocationDim[] dims = location == null ? new LocationDim[0] : location
				.getDims();

		int path_len = column_row_path_list.size();
		int[] path_indexs = new int[path_len];
		for (int pi = 0, plen = path_len; pi < plen; pi++) {

			path_indexs[pi] = 0;
			ColumnRow columnrow = (ColumnRow) column_row_path_list.get(pi);
			LocationDim new_dim = null;
			for (int i = 0, len = dims.length; i < len; i++) {
				if (dims[i].getColumnrow().equals(columnrow)) {

					new_dim = dims[i];
					break;
				}
			}
			Integer current_index_Int = (Integer) default_columnrow_index_map.get(columnrow);// 找到当前位置索引
			if (new_dim == null) {// 没有重定向信息,就用当前索引
				if (current_index_Int != null) {
					path_indexs[pi] = current_index_Int;
				}
			} else {// 有位置重定向信息

				// 当前有值则按当前值,否则按默认0
				int current_index = (current_index_Int == null ? 0
						: current_index_Int.intValue());
				switch (new_dim.getOp()) {
				case 1:
					path_indexs[pi] = current_index + new_dim.getIndex(); // 增加：Add
					break;
				case 2:
					path_indexs[pi] = current_index - new_dim.getIndex(); // 减小：Reduce
					break;
				default:
					if (new_dim.getIndex() == 0) {
						path_indexs[pi] = current_index;
					} else {
						path_indexs[pi] = new_dim.getIndex();
					}
				}
				// 0对应填MAX_VALUE
				if (path_indexs[pi] == 0) {
					// A computed 0 becomes MAX_VALUE so it is not read as the take-everything
					// index: current 2 minus 2 gives MAX_VALUE, which matches no box.
					path_indexs[pi] = Integer.MAX_VALUE;
				}
			}
		}
		return path_indexs;
	}

	/**
	 * All-zero indexes mean no filtering. Otherwise the first BE whose ancestor chain has a box at
	 * every constrained level supplies the family path, which is then walked from the root by the
	 * indexes.
	 */
	BE[] cc_be_array_from_one_side(int[] parent_indexs, BE[] resources,
			boolean isLeft) {
		// 算完如果是全0则
		boolean is_all = true;
		for (int i = 0, len = parent_indexs.length; i < len; i++) {
			if (parent_indexs[i] != 0) {
				is_all = false;
				break;
			}
		}
		if (is_all) {
			return resources;// 不需要过滤
		}
		if (resources.length < 1) {
			return resources;
		}
		List match_list = new ArrayList();

		boolean match = true;
		FamilyMember[] parents = null;
		for (int i = 0, len = resources.length; i < len; i++) {
			BoxCE ce = (isLeft ? (BoxCE) resources[i].left
					: (BoxCE) resources[i].up);
			// 匹配第一个
			for (int pi = parent_indexs.length - 2; pi >= 0; pi--) {
				if (parent_indexs[pi] != 0 && ce == null) {
					match = false;
					break;
				}
				if (ce != null) {
					ce = (isLeft ? (BoxCE) ce.getBeFrom().left : (BoxCE) ce
							.getBeFrom().up);
				}
			}
			if (match) {
				parents = getParentsPath(resources[i], isLeft);
				break;
			}
			match = true;// reset
		}
		if (parents == null) {
			// No such BE gives an empty array.
			return new BE[0];// 未匹配到对应的值
		}
		return getBeArrayFromPath(parents, parent_indexs, isLeft);
	}

	/**
	 * Copies every index but the last into a fresh array, whose last entry stays 0, then collects
	 * the BEs found along the path.
	 */
	BE[] getBeArrayFromPath(FamilyMember[] parents, int[] path, boolean isLeft) {
		int[] tmpPath = new int[path.length];
		List list = new ArrayList();
		getBeArrayFromPath0(parents, tmpPath, path, list, 0, isLeft);
		return (BE[])list.toArray(new BE[list.size()]);
	}

	private void getBeArrayFromPath0(FamilyMember[] parents, int[] tmpPath,
			int[] path, List list, int pathIndex, boolean isLeft) {
		if (pathIndex < path.length - 1) {
			tmpPath[pathIndex] = path[pathIndex];
			this.getBeArrayFromPath0(parents, tmpPath, path, list,
					pathIndex + 1, isLeft);
		} else {
			List bes = getBeFromPathSpecific(parents, tmpPath, isLeft);
			list.addAll(bes);
		}
	}

	/**
	 * Starts from the root member's BEs and at each level keeps the son BEs under the box chosen
	 * by that level's index; an empty level gives an empty list.
	 */
	List getBeFromPathSpecific(FamilyMember[] parents, int[] path,
			boolean isLeft) {
		if (parents.length != path.length) {
			throw new ArrayIndexOutOfBoundsException("找be时长度不相符");
		}
		FamilyMember root = parents[0];
		BE[] roots = getBeArray(root);
		List list = new ArrayList();
		List bes = getBeFromPathSpecific0(Arrays.asList(roots), parents,
				path, 0, isLeft);
		if (bes != null) {
			list.addAll(bes);
		}
		return list;
	}

	private List getBeFromPathSpecific0(List curBe, FamilyMember[] parents,
			int[] path, int pathIndex, boolean isLeft) {
		if (pathIndex < parents.length - 1) {
			int parent_index = path[pathIndex];
			List sons = this.getChildBeList(curBe,
					parents[pathIndex + 1], parent_index, isLeft);
			if (sons == null || sons.size() == 0) {
				return null;
			}
			return getBeFromPathSpecific0(sons, parents, path, ++pathIndex,
					isLeft);
		} else {
			List ret = new ArrayList();
			ret.addAll(curBe);
			return ret;
		}
	}

	/**
	 * Collects matches across several parent BEs; no parents give null.
	 */
	List getChildBeList(List parents, FamilyMember sonFm,
			int parent_index, boolean isLeft) {
		if (parents == null || parents.size() == 0) {
			return null;
		}
		if (parents.size() == 1) {
			return getChildBeList((BE) parents.get(0),
					sonFm, parent_index, isLeft);
		}
		List result = new ArrayList();
		for (int i = 0; i < parents.size(); i++) {
			List beList = getChildBeList((BE) parents.get(i),
					sonFm, parent_index, isLeft);
			if (beList != null) {
				result.addAll(beList);
			}
		}
		return result;
	}

	/**
	 * 
	 * @param parent
	 * @param sonFm
	 * @param parent_index
	 *            0代表所有父格，负数从末尾倒数
	 * @param isLeft
	 * @return
	 */
	List getChildBeList(BE parent, FamilyMember sonFm, int parent_index,
			boolean isLeft) {

		// 0 takes the sons of every box, a positive value those of the box at that 1-based
		// position, and a negative value counts from the end: with 3 boxes -1 is the third and -4
		// gives null. Values past the end, MAX_VALUE included, give null.
		int valid_index = parent_index;
		if (valid_index < 0) {
			valid_index = valid_index + parent.ce_array.length + 1;
			if (valid_index < 1) {
				return null;
			}
		}

		// ce_array数组是从0开始的
		if (valid_index < 0 || parent.ce_array.length < valid_index) {
			return null;
		}

		if (parent_index == 0) {

			ArrayList retList = new ArrayList();

			for (int i = 0; i < parent.ce_array.length; i++) {
				retList.addAll(this.findSonBe(parent.ce_array[i], sonFm, isLeft));
			}
			return retList;
		} else {
			BoxCE boxCe = parent.ce_array[(valid_index - 1)];
			return this.findSonBe(boxCe, sonFm, isLeft);
		}
	}

	private List findSonBe(BoxCE boxCe, FamilyMember sonFm, boolean isLeft) {
		// Only the left direction is supported; the sons are the box's left son BEs built for the
		// given template cell.
		if (!isLeft) {
			throw new UnsupportedOperationException("isLeft must be true now");
		}
		List sonBes = boxCe.getLeftSonBes();
		List result = new ArrayList();
		for (int i = 0; i < sonBes.size(); i++) {
			BE be = (BE) sonBes.get(i);
			if (be.beb.ce_from == sonFm.current) {
				result.add(be);
			}
		}
		return result;
	}

	FamilyMember getFamilyMember(BE be) {
		CellElement ce = be.get_ce_from();
		return getFamilyMember(ce.getRow(), ce.getColumn());
	}
	
	FamilyMember getFamilyMember(int row, int col) {
		FamilyMember fm = genealogy[row][col];
		return fm;
	}

	/**
	 * Reads the BEB directly, without bounds or null handling.
	 */
	private BE[] getBeArray(FamilyMember fm) {
		BEB beb = be_beb_2D[fm.current.getRow()][fm.current.getColumn()];
		return beb.be_array;
	}


    /**
     * Climbs the left or up chain to its end and returns that element's BE.
     */
    BE getAncestor(PE be, boolean isLeft) {
        if (isLeft) {
            if (be.getLeftPE() != null) {
                return getAncestor(be.getLeftPE(), isLeft);
            }
        } else {
            if (be.getUpPE() != null) {
                return getAncestor(be.getUpPE(), isLeft);
            }
        }
        if (be instanceof BoxCE) {
            return ((BoxCE) be).getBeFrom();
        } else if (be instanceof BE) {
            return (BE) be;
        } else {
            throw new ClassCastException("be");
        }
    }

    FamilyMember[] getParentsPath(BE be, boolean isLeft) {
        return this.getParentsPath0(be, isLeft, new ArrayList());
    }

    /**
     * Collects the family member of each BE from this one up the chain, then reverses the list so
     * the root comes first.
     */
    private FamilyMember[] getParentsPath0(PE pe, boolean isLeft, List parents) {
        BE be = null;
        if (pe instanceof BoxCE) {
            be = ((BoxCE) pe).getBeFrom();
        } else if (pe instanceof BE) {
            be = (BE) pe;
        }

        if (be == null) {
            new ClassCastException(pe + " \u4e0d\u80fd\u8f6c\u5316\u6210BoxCE\u6216BE");
        }

        //将当前结果be加入父亲
        FamilyMember parent_fm = getFamilyMember(be);
        parents.add(parent_fm);

        //获取父亲中的左/上
        if (isLeft) {
            if (pe.getLeftPE() != null) {
                return getParentsPath0(pe.getLeftPE(), isLeft, parents);
            }
        } else {
            if (pe.getUpPE() != null) {
                return getParentsPath0(pe.getUpPE(), isLeft, parents);
            }
        }

        Collections.reverse(parents);

        return (FamilyMember[]) parents.toArray(new FamilyMember[parents.size()]);
    }

    /**
     * Keeps BEs whose ancestors match every non-zero index. A box matches by its result index or
     * by the negative form, index minus box count minus one, so the third of 3 boxes matches 3 or
     * -1. A null ancestor where an index is required drops the BE.
     */
    BE[] cc_be_array_from_one_side_trackFromTail(int[] parent_indexs, BE[] resources, boolean isLeft) {
        boolean is_all = true;
        for (int i = 0, len = parent_indexs.length; i < len; i++) {
            if (parent_indexs[i] != 0) {
                is_all = false;
                break;
            }
        }
        if (is_all) {
            return resources;
        }

        List res_list = new ArrayList();
        boolean match = true;
        for (int i = 0, len = resources.length; i < len; i++) {
            BoxCE ce = isLeft ? (BoxCE) resources[i].left : (BoxCE) resources[i].up;
            int prei = parent_indexs.length - 2;
            for (int pi = prei; pi >= 0; pi--) {
                if (parent_indexs[pi] == 0) {
                    ce = ce == null ? null : (isLeft ? (BoxCE) ce.getBeFrom().left : (BoxCE) ce.getBeFrom().up);
                } else if (ce == null
                        || ((ce.get_result_index() != parent_indexs[pi])
                        && ((ce.get_result_index() - ce.getBeFrom().ce_array.length - 1) != parent_indexs[pi]))) {
                    match = false;
                    break;
                } else {
                    ce = ce == null ? null : (isLeft ? (BoxCE) ce.getBeFrom().left : (BoxCE) ce.getBeFrom().up);
                }
            }
            if (match) {
                res_list.add(resources[i]);
            }
            match = true;
        }

        return (BE[]) res_list.toArray(new BE[res_list.size()]);
    }

    /**
     * The BEs of the target cell, or none outside the template.
     */
    BE[] cc_be_list_all(ColumnRow columnrow) {
        BEB beb = this.getBEB5BEB2D(columnrow, false);
        return beb.get_be_array();
    }

    /**
     * Top of the evaluation stack, or null when it is empty.
     */
    private PE current_cc_PE() {
        LinkedList list = (LinkedList) calculator.getAttribute(PE_CC_LIST);
        if (list.size() > 0) {
            return (PE) list.getLast();
        } else {
            return null;
        }
    }

    /**
     * Nearest BE on the stack, skipping boxes pushed above it.
     */
    private BE last_cur_cc_BE() {
        LinkedList list = (LinkedList) calculator.getAttribute(PE_CC_LIST);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) instanceof BE) {
                return (BE) list.get(i);
            }
        }
        return null;
    }

    /**
     * Box at the calculator's ColumnRow attribute, which is set while result cells and charts are
     * processed.
     */
    private BoxCE current_cc_Box() {
        ColumnRow current_columnrow = (ColumnRow) calculator.getAttribute(ColumnRow.class);
        if (current_columnrow == null) {
            return null;
        }
        return this.boxCase.getBox(current_columnrow.row, current_columnrow.column);
    }

    /**
     * 解析以固定表名/列名形式显示的DS
     */
    protected Object resolveAnDSColumn(String dsName, TableDataColumn column) {
        // Returns the column values for the rows in context: none gives null, one row its value,
        // several an FArray.
        DataModel resultSet = this.__us_name2ResultSet(dsName);

        try {
            if (resultSet == null || resultSet.getColumnCount() == 0 || resultSet.getRowCount() == 0) {
                return null;
            }
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }

        PE current_pe = this.current_cc_PE();

        int[] sourceRows;

        // 这个datamodel不为空,并且它和上级模板传过来的datamodel是同一个,
        // 则直接取该数据集的行号.
        if (calculator.getAttribute(RowsDataModel.class) != null && resultSet == ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getDataModel()) {
            // Rows passed by an outer template for the same model take precedence over the cell
            // context.
            sourceRows = ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getRows();
        } else if (current_pe instanceof BoxCE) {
            sourceRows = cc_ce_source((BoxCE) current_pe, resultSet);
        } else {
            sourceRows = cc_be_source((BE) current_pe, resultSet);
        }

        // A context box that sets no restriction gives null rather than every row.
        if (sourceRows == null) {
            return null;
        }

        // 从resultSet里获得对应列的列号
        int columnIndex = column.getColumnIndex(resultSet, calculator);
        Object[] objs = new Object[sourceRows.length];
        for (int i = 0, len = sourceRows.length; i < len; i++) {
            try {
                objs[i] = resultSet.getValueAt(sourceRows[i], columnIndex);
            } catch (TableDataException e) {
                // 取值出错时只记录日志,不抛出异常
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        if (objs.length == 0) {
            return null;
        } else if (objs.length == 1) {
            return objs[0];
        } else {
            return new FArray(objs);
        }
    }

    /**
     * Resolves relative to a given box instead of the current evaluation stack.
     */
    public BoxCE[] resolveBoxColumnRow(ColumnRow tarColumnRow, BoxCE baseBox) {
        Map columnrow_index_map = new HashMap();

        if (baseBox != null) {
            this.cc_ce_location(baseBox, columnrow_index_map);
        }

        return resolveColumnRow(tarColumnRow, columnrow_index_map);
    }

    /**
     * @param parent       当前的pe, 沿其左/上父格向上查找.
     * @param tarColumnRow 目标列行.
     * @return 找到目标列行对应的pe时返回其结果BoxCE数组, 否则返回null.
     */
    private static BoxCE[] resolveColumnRowFromParentOfPE(PE parent, ColumnRow tarColumnRow) {
        // Depth first, left before up; null when no ancestor came from the target.
        if (parent != null && tarColumnRow != null) {
            if (tarColumnRow.equals(parent.getColumnRowFrom())) {
                return parent.getResultBoxCE();
            }

            BoxCE[] resultFromParent = resolveColumnRowFromParentOfPE(parent.getLeftPE(), tarColumnRow);
            if (resultFromParent == null) {
                resultFromParent = resolveColumnRowFromParentOfPE(parent.getUpPE(), tarColumnRow);
            }

            return resultFromParent;
        } else {
            return null;
        }
    }


    /**
     * 二维数组实现Box的CellCase实现。
     * A grid of result boxes indexed [row][column]. oi_rows[i] and oi_columns[j] hold the template
     * row and column that result row i and column j came from; they start as the identity, so 3
     * rows give [0, 1, 2]. oi_rows.length must equal boxs2D.length, and oi_columns.length must
     * equal each row's length.
     */
    public final class Box2DCase implements CellCase {
        private static final long serialVersionUID = 1L;
        /**
         * 要排除的行列，x代表行，y代表列.对应于实际报表的坐标.
         */
        // ri
        //在模板case上,元素的重复情况.
        int[] oi_rows;
        // ci
        //在模板case上,元素的重复情况.
        int[] oi_columns;
        // boxs2D
        private BoxCE[][] boxs2D;

        /**
         * Chart requests queued by dealWithChartCollection and expandElement and handled in
         * dealChartList, which clears the list.
         */
        private List args4Chart = new ArrayList(); // 统一做chart的时候是需要知道chart在哪个sheet哪个位置

        Box2DCase(int row_count, int column_count) {
            oi_rows = new int[row_count];
            for (int i = 0; i < row_count; i++) {
                oi_rows[i] = i;
            }
            oi_columns = new int[column_count];
            for (int j = 0; j < column_count; j++) {
                oi_columns[j] = j;
            }
            boxs2D = new BoxCE[row_count][column_count];
        }

        public int[] getOi_rows() {
            return oi_rows;
        }

        public int[] getOi_columns() {
            return oi_columns;
        }

        public BoxCE[][] getBoxs2D() {
            return boxs2D;
        }

        public BoxCE getBox(int row, int column) {
            if (row >= 0 && row < boxs2D.length) {
                if (column >= 0 && column < boxs2D[row].length) {
                    return boxs2D[row][column];
                }
            }
            return null;
        }

        /**
         * Sets the box's position even when it falls outside the grid, in which case the grid is
         * not written.
         */
        public BoxCE __nail(BoxCE box_ce, int row, int column) {
            box_ce.setColumn(column);
            box_ce.setRow(row);
            if (validColRowIndex(row, column)) {
                boxs2D[row][column] = box_ce;
            }
            return box_ce;
        }

        private boolean validColRowIndex(int row, int column) {
            return row >= 0 && row < boxs2D.length && column < boxs2D[0].length;
        }

        /**
         * Several boxes are combined into one value and one box, which replaces the BE's box
         * array; son BEs that pointed at a box of this BE are repointed at the new box.
         */
        private BoxCE __nail(BoxCE[] ce_array, int row, int column) {
            Object cv = CellElementValueConverter.cv_of_ce_array(ce_array, true);
            BoxCE box_ce = boxFactory.createBoxCE(cv, ce_array[0].getBeFrom());
            box_ce.getBeFrom().ce_array = new BoxCE[]{box_ce};
            box_ce.setColumn(column);
            box_ce.setRow(row);

            //会有很多和box_ce.getBeFrom()属于同一个family的BoxCE.
            if (box_ce.getBeFrom().sons != null) {
                for (int i = 0; i < box_ce.getBeFrom().sons.length; i++) {
                    BE son_be = box_ce.getBeFrom().sons[i];
                    if (son_be.left instanceof BoxCE) {
                        if (((BoxCE) son_be.left).getBeFrom() == box_ce.getBeFrom()) {
                            son_be.setLeftPE(box_ce);
                        }
                    }
                    if (son_be.up instanceof BoxCE) {
                        if (((BoxCE) son_be.up).getBeFrom() == box_ce.getBeFrom()) {
                            son_be.setUpPE(box_ce);
                        }
                    }
                }
            }

            boxs2D[row][column] = box_ce;
            return box_ce;
        }

        /**
         * Each entry is {position, first, last, times}: before old unit position, old units first
         * to last are copied times times. With 5 rows and {3, 1, 2, 2} the mapping becomes [0, 1,
         * 2, 1, 2, 1, 2, 3, 4]. Entries must be in ascending position order.
         */
        protected void insertRows(List insert_info_list) {
            int[][] insert_info_array = (int[][]) insert_info_list.toArray(new int[insert_info_list.size()][]);
            //插整行,oi_columns不会变.
            int insert_len = 0;//插入的数量
            for (int i = 0; i < insert_info_array.length; i++) {
                insert_len += (insert_info_array[i][2] - insert_info_array[i][1] + 1) * insert_info_array[i][3];
            }

            int[] old_rows = this.oi_rows;
            this.oi_rows = new int[old_rows.length + insert_len];

            BoxCE[][] oldBoxs2D = this.boxs2D;
            this.boxs2D = new BoxCE[oldBoxs2D.length + insert_len][];

            //复制old_rows
            int insert_index = 0;
            int old_insert_index = 0;
            for (int i = 0; i < insert_info_array.length; i++) {
                // Moved boxes get their new row; inserted rows start empty.
                System.arraycopy(old_rows, old_insert_index, this.oi_rows, insert_index, insert_info_array[i][0] - old_insert_index);
                while (old_insert_index < insert_info_array[i][0]) {
                    //序列中row的数量和oi_rows中的数量必须是一致的
                    this.boxs2D[insert_index] = oldBoxs2D[old_insert_index];
                    for (int cj = 0; cj < this.boxs2D[insert_index].length; cj++) {
                        if (this.boxs2D[insert_index][cj] != null) {
                            this.boxs2D[insert_index][cj].setRow(insert_index);
                        }
                    }
                    old_insert_index++;
                    insert_index++;
                }
                for (int t = 0; t < insert_info_array[i][3]; t++) {
                    for (int inst = insert_info_array[i][1]; inst <= insert_info_array[i][2]; inst++) {
                        this.oi_rows[insert_index] = old_rows[inst];
                        this.boxs2D[insert_index] = new BoxCE[this.oi_columns.length];
                        insert_index++;
                    }
                }
            }
            //把剩余的复制完
            System.arraycopy(old_rows, old_insert_index, oi_rows, insert_index, old_rows.length - old_insert_index);
            while (old_insert_index < old_rows.length) {
                //序列中row的数量和oi_rows中的数量必须是一致的
                this.boxs2D[insert_index] = oldBoxs2D[old_insert_index];
                for (int cj = 0; cj < this.boxs2D[insert_index].length; cj++) {
                    if (this.boxs2D[insert_index][cj] != null) {
                        this.boxs2D[insert_index][cj].setRow(insert_index);
                    }
                }
                old_insert_index++;
                insert_index++;
            }

        }

        /**
         * Inserts insert_count copies of o_mark before rowIndex: [0, 1, 2] with rowIndex 2, o_mark
         * [1] and count 2 becomes [0, 1, 1, 1, 2]. The return value is o_mark's length, not the
         * number inserted.
         */
        protected int insertRows(int rowIndex, int[] o_mark, int insert_count) {
            int insert_len = o_mark.length * insert_count;
            int[] old_rows = this.oi_rows;
            this.oi_rows = new int[old_rows.length + insert_len];//计算出oi_rows
            System.arraycopy(old_rows, 0, this.oi_rows, 0, rowIndex);
            for (int i = 0; i < insert_count; i++) {
                System.arraycopy(o_mark, 0, this.oi_rows, rowIndex + i * o_mark.length, o_mark.length);
            }
            System.arraycopy(old_rows, rowIndex, this.oi_rows, rowIndex + insert_len, old_rows.length - rowIndex);

            BoxCE[][] oldBoxs2D = this.boxs2D;
            this.boxs2D = new BoxCE[oldBoxs2D.length + insert_len][];

            System.arraycopy(oldBoxs2D, 0, this.boxs2D, 0, rowIndex);
            for (int i = rowIndex, len = rowIndex + insert_len; i < len; i++) {
                this.boxs2D[i] = new BoxCE[this.oi_columns.length];
            }
            System.arraycopy(oldBoxs2D, rowIndex, this.boxs2D,
                    rowIndex + insert_len, oldBoxs2D.length - rowIndex);

            List collect_spanbox_list = new ArrayList();
            // Boxes after the insertion move down; a spanning box is shifted once, at its anchor
            // slot.
            for (int i = rowIndex + insert_len, len = this.oi_rows.length; i < len; i++) {
                for (int j = 0; j < this.boxs2D[i].length; j++) {
                    if (this.boxs2D[i][j] != null) {
                        if (this.boxs2D[i][j].getRowSpan() > 1) {
                            if (this.boxs2D[i][j].getRow() >= rowIndex) {
                                if (!collect_spanbox_list.contains(this.boxs2D[i][j])) {
                                    if (this.boxs2D[i][j].getRow() == i - insert_len
                                            && this.boxs2D[i][j].getColumn() == j) {//只取一格
                                        this.boxs2D[i][j].setRow(this.boxs2D[i][j].getRow() + insert_len);
                                        collect_spanbox_list.add(this.boxs2D[i][j]);
                                    }
                                }
                            }
                        } else {
                            this.boxs2D[i][j].setRow(i);
                        }
                    }
                }
            }

            return o_mark.length;
        }

        /**
         * Column counterpart of insertRows with the same entry format; every row array is rebuilt
         * at the new width.
         */
        protected void insertColumns(List insert_info_list) {
            int[][] insert_info_array = (int[][]) insert_info_list.toArray(new int[insert_info_list.size()][]);
            int insert_len = 0;
            for (int i = 0; i < insert_info_array.length; i++) {
                insert_len += (insert_info_array[i][2] - insert_info_array[i][1] + 1) * insert_info_array[i][3];
            }

            int[] old_columns = this.oi_columns;
            this.oi_columns = new int[old_columns.length + insert_len];

            int insert_index = 0;
            int old_insert_index = 0;
            for (int i = 0; i < insert_info_array.length; i++) {
                System.arraycopy(old_columns, old_insert_index, this.oi_columns, insert_index, insert_info_array[i][0] - old_insert_index);
                insert_index += (insert_info_array[i][0] - old_insert_index);
                old_insert_index = insert_info_array[i][0];
                for (int t = 0; t < insert_info_array[i][3]; t++) {
                    for (int inst = insert_info_array[i][1]; inst <= insert_info_array[i][2]; inst++) {
                        this.oi_columns[insert_index] = old_columns[inst];
                        insert_index++;
                    }
                }
            }
            System.arraycopy(old_columns, old_insert_index, this.oi_columns, insert_index, old_columns.length - old_insert_index);


            for (int row = 0; row < this.boxs2D.length; row++) {
                BoxCE[] old_boxs = this.boxs2D[row];
                this.boxs2D[row] = new BoxCE[old_columns.length + insert_len];
                insert_index = 0;
                old_insert_index = 0;
                for (int i = 0; i < insert_info_array.length; i++) {
                    while (old_insert_index < insert_info_array[i][0]) {
                        this.boxs2D[row][insert_index] = old_boxs[old_insert_index];
                        if (this.boxs2D[row][insert_index] != null) {
                            this.boxs2D[row][insert_index].setColumn(insert_index);
                        }
                        old_insert_index++;
                        insert_index++;
                    }
                    insert_index += insert_info_array[i][3] * (insert_info_array[i][2] - insert_info_array[i][1] + 1);
                }
                while (old_insert_index < old_boxs.length) {
                    this.boxs2D[row][insert_index] = old_boxs[old_insert_index];
                    if (this.boxs2D[row][insert_index] != null) {
                        this.boxs2D[row][insert_index].setColumn(insert_index);
                    }
                    old_insert_index++;
                    insert_index++;
                }
            }
        }


        /**
         * Inserts o_mark's units once at columnIndex.
         */
        protected int insertColumns(int columnIndex, int[] o_mark) {
            int[] insert_boxc_array = o_mark;
            int insert_len = insert_boxc_array.length;

            int[] old_columns = this.oi_columns;
            this.oi_columns = new int[old_columns.length + insert_len];
            System.arraycopy(old_columns, 0, this.oi_columns, 0, columnIndex);
            System.arraycopy(insert_boxc_array, 0, this.oi_columns, columnIndex, insert_len);
            System.arraycopy(old_columns, columnIndex, this.oi_columns, columnIndex + insert_len, old_columns.length - columnIndex);


            for (int i = 0; i < this.boxs2D.length; i++) {
                BoxCE[] old_boxs = this.boxs2D[i];
                this.boxs2D[i] = new BoxCE[old_columns.length + insert_len];
                System.arraycopy(old_boxs, 0, this.boxs2D[i], 0, columnIndex);
                System.arraycopy(old_boxs, columnIndex, this.boxs2D[i], columnIndex + insert_len, old_boxs.length - columnIndex);

                int add_mark = 0;
                for (int j = columnIndex + insert_len, len = this.boxs2D[i].length; j < len; j++) {
                    if (this.boxs2D[i][j] != null) {
                        // A spanning box seen in consecutive slots is set back to its first slot:
                        // colspan 2 at new slots 5 and 6 gets column 5 both times.
                        if (this.boxs2D[i][j].getColumnSpan() > 1) {
                            add_mark++;
                            int colSpan = this.boxs2D[i][j].getColumnSpan();
                            if (add_mark <= colSpan) {
                                this.boxs2D[i][j].setColumn(j + 1 - add_mark);
                            }
                            if (add_mark == colSpan) {
                                add_mark = 0;
                            }
                        } else {
                            this.boxs2D[i][j].setColumn(j);
                        }
                    }
                }
            }
            return o_mark.length;
        }


        ResultECReport toReport(WorkSheet original_ws, Actor actor) {
            // Clones the worksheet's attributes without cells into the actor's result worksheet,
            // fills it from the grid, then lets the actor cache its cells.
            AbstractResECWorkSheet res_report = actor.createResultECWorkSheet(SE.this);
            try {
                original_ws.cloneWithoutCellCase(res_report);
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
            res_report = dealWithReport(res_report, original_ws, actor, false);
            actor.cacheCellElement(res_report, 800, 1, false);

            return res_report;
        }

        private ResultECBlock toBlock(PolyECBlock tplBlock, Actor actor) {
            // Block counterpart of toReport.
            ResultECBlock res_block = actor.createResultECBlock();
            try {
                tplBlock.cloneWithoutCellCase(res_block);
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
            res_block = dealWithBlock(res_block, tplBlock, actor);
            res_block.cacheCellElement(800, 1, false);

            return res_block;
        }

        private void add2ChartList(BoxCE box, Object elem, int width, int height) {
            // The box entry is null for float element charts.
            Map map = new HashMap();
            map.put("box", box);
            map.put("element", elem);
            map.put("width", width);
            map.put("height", height);
            this.args4Chart.add(map);
        }

        /**
         * 处理其中的chart对象
         */
        private void dealWithChartCollection(ResultElementCase res_report) {
            // Queues each anchor box whose value is a chart collection, with its pixel size
            // measured at 96 per inch over its spans in the result sheet.
            DynamicUnitList columnWidthList = ReportHelper.createColumnWidthList(res_report);
            DynamicUnitList rowHeightList = ReportHelper.createRowHeightList(res_report);

            for (int ri = 0; ri < this.boxs2D.length; ri++) {
                BoxCE[] box1d = this.boxs2D[ri];
                for (int ci = 0; ci < box1d.length; ci++) {
                    if (box1d[ci] == null) {
                        continue;
                    }
                    if (box1d[ci].getRow() != ri || box1d[ci].getColumn() != ci) {
                        continue;
                    }
                    Object cv = box1d[ci].getValue();
                    if (cv instanceof BaseChartCollection) {
                        BaseChartCollection cc = (BaseChartCollection) cv;
                        try {
                            cc = (BaseChartCollection) ((BaseChartCollection) cv).clone();
                        } catch (CloneNotSupportedException ce) {

                        }

                        int width = columnWidthList.getRangeValue(box1d[ci].getColumn(), box1d[ci].getColumn() + box1d[ci].getColumnSpan()).toPixI(96);
                        int height = rowHeightList.getRangeValue(box1d[ci].getRow(), box1d[ci].getRow() + box1d[ci].getRowSpan()).toPixI(96);

                        this.add2ChartList(box1d[ci], box1d[ci], width, height);
                    }
                }
            }
        }


        private String getECName() {
            // Name of the current form element case, or an empty string outside a form.
            if (ecExecuter != null) {
                int index = ecExecuter.getCurrentSheetIndex();
                FormElementCaseProvider ec = (FormElementCaseProvider) ecExecuter.getTemplateByIndex(index);
                return ec.getName();
            }
            return "";
        }

        private void dealChartFloatElement(Object elem, int sheetIndex, String ecName, BoxCE box, int width, int height, List relatedWidget) {
            FloatElement chartFloatElement = (FloatElement) elem;
            if (chartFloatElement.getValue() instanceof BaseChartCollection) {
                // The ColumnRow attribute is cleared so float chart formulas are not resolved
                // relative to a cell.
                calculator.setAttribute(ColumnRow.class, null);
                BaseChartCollection chartCollection = (BaseChartCollection) chartFloatElement.getValue();
                chartCollection.setID("Float__"+chartFloatElement.getName());

                chartCollection.setSheetIndex(sheetIndex);
                chartCollection.dealFormula(calculator);

                chartFloatElement.setValue(dealWithChart(box, chartCollection, width, height));
                if (chartCollection.dependence(calculator) != null) {
                    relatedWidget.addAll(Arrays.asList(chartCollection.dependence(calculator)));
                }
            }
        }

        private void dealChartBoxce(Object elem, int sheetIndex, String ecName, BoxCE box, int width, int height, List relatedWidget) {
            BoxCE chartBox = (BoxCE) elem;
            if (chartBox.getValue() instanceof BaseChartCollection) {
                BaseChartCollection chartCollection = (BaseChartCollection) chartBox.getValue();
                // The id combines the template position and the result position, so expanded
                // copies of one chart cell get distinct ids.
                chartCollection.setID("Cells__"+chartBox.getColumnRowFrom().toString()+"__"+ColumnRow.valueOf(chartBox.getColumn(),chartBox.getRow()));

                chartCollection.setSheetIndex(sheetIndex);
                chartCollection.setECName(ecName);
                chartBox.setValue(dealWithChart(box, chartCollection, width, height));

                if (chartCollection.dependence(calculator) != null) {
                    relatedWidget.addAll(Arrays.asList(chartCollection.dependence(calculator)));
                }
            }
        }
		private void dealChartList() { // 统一做chart的时候是需要知道chart在哪个sheet哪个位置
			// Sheet index is 0 without a sheet sequence executer.
			int sheetIndex = ssExecuter == null ? 0 : ssExecuter.getCurrentSheetIndex();
			String ecName = getECName();
			List relatedWidget = new ArrayList();
			for (int i = 0; i < args4Chart.size(); i++) {
				Map map = (Map) args4Chart.get(i);
				BoxCE box = (BoxCE) map.get("box");
				Object elem = map.get("element");
				int width = ((Integer) map.get("width")).intValue();
				int height = ((Integer) map.get("height")).intValue();
				if (elem instanceof BoxCE) {
					dealChartBoxce(elem, sheetIndex, ecName, box, width, height, relatedWidget);
				} else if (elem instanceof FloatElement) {
					dealChartFloatElement(elem, sheetIndex, ecName, box, width, height, relatedWidget);
				}
			}
			// After the charts, widgets whose names appear in any chart's dependencies are flagged
			// as chart-related.
			for (int ri = 0; ri < boxs2D.length; ri++) {
				BoxCE[] box1d = boxs2D[ri];
				for (int ci = 0; ci < box1d.length; ci++) {
					if (box1d[ci] == null || box1d[ci].getRow() != ri || box1d[ci].getColumn() != ci) {
						continue;
					}
					dealChartWidgetAttrElem(box1d[ci], relatedWidget);
				}
			}
			args4Chart.clear();

		}

		private void dealChartWidgetAttrElem(BoxCE cur_ce, List relatedWidget) {
			if (!(cur_ce instanceof WidgetAttrElem)) {
				return;
			}
			Widget widget = ((WidgetAttrElem) cur_ce).getWidget();
			// The name matches in fully lower or fully upper case after a $: a widget named Area
			// matches $area or $AREA, not $Area.
			if (widget != null && widget.getWidgetName() != null
					&& (relatedWidget.contains("$" + widget.getWidgetName().toLowerCase()) || relatedWidget.contains("$" + widget.getWidgetName().toUpperCase()))) {
				widget.setChartRelated(true);
			}
		}

		private ResultECBlock dealWithBlock(ResultECBlock res_block, PolyECBlock original_block, Actor actor) {
			// Steps run in this order: cells and sizes, calculator attributes pointing at the
			// result, headers and footers from the template report with a separate calculator,
			// hyperlinks and shrinking, float positions, charts, then the row and column mappings.
			// The namespace pushed by expandElement is removed before returning.
			res_block.setCellCase(this);
			NameSpace tool4ExecutedNS = expandElement(res_block, elementCase, actor);
			calculator.setAttribute(ElementCase.class, res_block);
			calculator.setAttribute(Report.class, tplReport);
			calculator.setAttribute(TableDataSource.class, tplReport.getBook());
			dealWithHeaderFooter(tplReport, true); // 比较特殊，传递的是TemplateReport

			shrinktofit_postfix_if_not_cloned(res_block, actor);
			dealWithFloatElement(res_block, ReportHelper.createRowHeightList(original_block), ReportHelper.createColumnWidthList(original_block));
			dealWithChartCollection(res_block);
			dealChartList();
			// hyperlink
			SEAssist.preprocessorFloatElementHyperlink(res_block, calculator);

			res_block.recalculateCellCase();

			int[][] oiR_and_oiC = get_oi_rows_columns_with_float(res_block);

			calculator.removeNameSpace(tool4ExecutedNS);

			res_block.setRowMappingArray(oiR_and_oiC[0]);
			res_block.setColumnMappingArray(oiR_and_oiC[1]);
			return res_block;
		}// end dealWithBlock

		public AbstractResECWorkSheet dealWithReport(AbstractResECWorkSheet res_ec_report, WorkSheet original_ws, Actor actor, boolean isExcelImport) {
			// Worksheet counterpart of dealWithBlock; headers and footers are evaluated on the
			// result report with this calculator.
			res_ec_report.setCellCase(this);
			NameSpace tool4ExecutedNS = expandElement(res_ec_report, elementCase, actor);
			calculator.setAttribute(ElementCase.class, res_ec_report);
			calculator.setAttribute(Report.class, res_ec_report);
			calculator.setAttribute(TableDataSource.class, original_ws.getTableDataSource());
			dealWithHeaderFooter(res_ec_report, false); // 比较特殊，传递的是当前报表

			shrinktofit_postfix_if_not_cloned(res_ec_report, actor, isExcelImport);
			setReportpageAttr(res_ec_report);
			dealWithFloatElement(res_ec_report, ReportHelper.createRowHeightList(original_ws), ReportHelper.createColumnWidthList(original_ws));
			dealWithChartCollection(res_ec_report);
			dealChartList();

			SEAssist.preprocessorFloatElementHyperlink(res_ec_report, calculator);

			// Page-broken results of a worksheet template get their column break unless the sheet
			// attribute direction is 2.
			if (res_ec_report instanceof PageRWorkSheet) {
				TemplateReport tpl = original_ws.getTemplateReport();
				if (tpl instanceof WorkSheet) {
					WorkSheet sheet = original_ws;
					if (sheet.getWorkSheetAttr() != null && sheet.getWorkSheetAttr().getDirection() != 2) {
						res_ec_report = makeColumnBreak((PageRWorkSheet) res_ec_report, sheet.getWorkSheetAttr());
					}
				}
			}
			res_ec_report.recalculateCellCase();

			int[][] oiR_and_oiC = get_oi_rows_columns_with_float(res_ec_report);

			calculator.removeNameSpace(tool4ExecutedNS);

			res_ec_report.setRowMappingArray(oiR_and_oiC[0]);
			res_ec_report.setColumnMappingArray(oiR_and_oiC[1]);
			return res_ec_report;
		}// end dealWithReport

		public AbstractResECWorkSheet dealWithReport4FormElementCase(AbstractResECWorkSheet res_ec_report, FormElementCase original_ws, Actor actor) {
			// Form variant: no headers, footers or float repositioning, and the column break is
			// applied unconditionally from the form's sheet attribute.
			res_ec_report.setCellCase(this);
			NameSpace tool4ExecutedNS = expandElement(res_ec_report, elementCase, actor);
			calculator.setAttribute(ElementCase.class, res_ec_report);
			calculator.setAttribute(Report.class, res_ec_report);
			calculator.setAttribute(TableDataSource.class, original_ws.getTableDataSource());

			shrinktofit_postfix_if_not_cloned(res_ec_report, actor, false);
			setReportpageAttr(res_ec_report);
			dealWithChartCollection(res_ec_report);
			dealChartList();

			SEAssist.preprocessorFloatElementHyperlink(res_ec_report, calculator);

			res_ec_report = makeColumnBreak((PageRWorkSheet) res_ec_report, ((FormElementCase) elementCase).getWorkSheetAttr());
			res_ec_report.recalculateCellCase();

			int[][] oiR_and_oiC = get_oi_rows_columns_with_float(res_ec_report);

			calculator.removeNameSpace(tool4ExecutedNS);

			res_ec_report.setRowMappingArray(oiR_and_oiC[0]);
			res_ec_report.setColumnMappingArray(oiR_and_oiC[1]);
			return res_ec_report;
		}// end dealWithReport4FormElementCase

		/**
		 * 将cellElement transform，执行公式，此时不做shrinkToFit工作
		 */
		private NameSpace expandElement(ResultElementCase res_report, ElementCase original_ws, Actor actor) {

			// 注册ExTool并压入执行用的命名空间
			calculator.setAttribute(ExTool.TAG, ex_tool);
			// The pushed namespace is returned so the caller can remove it after the remaining
			// steps.
			NameSpace tool4ExecutedNS = new Tool4ExecutedNameSpace(SE.this);
			calculator.pushNameSpace(tool4ExecutedNS);

			// Only anchor slots are converted, so a spanning box is handled once.
			for (int ri = 0; ri < boxs2D.length; ri++) {
				BoxCE[] box1d = boxs2D[ri];
				for (int ci = 0; ci < box1d.length; ci++) {
					if (box1d[ci] == null || box1d[ci].getRow() != ri || box1d[ci].getColumn() != ci) {
						continue;
					}
					box2CellElement(box1d[ci], actor);
				}
			}

			Iterator oriFlotIt = res_report.floatIterator();
			while (oriFlotIt.hasNext()) {
				FloatElement flotEl = (FloatElement) oriFlotIt.next();
				Object fv = flotEl.getValue();

				// Float charts are queued with their own size; float formulas are evaluated
				// without the leading =, and an error leaves the formula.
				if (fv instanceof BaseChartCollection) {
					add2ChartList(null, flotEl, flotEl.getWidth().toPixI(96), flotEl.getHeight().toPixI(96));
				} else if (fv instanceof Formula) {
					try {
						Object result = calculator.evalValue(((Formula) fv).getContent().substring(1));
						flotEl.setValue(result);
					} catch (UtilEvalError e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}

			// Result sizes come from the template unit each result unit maps to: mapping [0, 1, 1,
			// 2] gives result row 2 the height of template row 1.
			int len = oi_rows.length;
			for (int i = 0; i < len; i++) {
				res_report.setRowHeight(i, original_ws.getRowHeight(oi_rows[i]));
			}

			int len1 = oi_columns.length;
			for (int i = 0; i < len1; i++) {
				res_report.setColumnWidth(i, original_ws.getColumnWidth(oi_columns[i]));
			}
			return tool4ExecutedNS;
		}

		/**
		 * 处理浮动元素，修正其左上角位置
		 */
		private void dealWithFloatElement(ResultElementCase res_report, DynamicUnitList before_ex_row, DynamicUnitList before_ex_column) {
			DynamicUnitList columnWidthList = ReportHelper.createColumnWidthList(res_report);
			DynamicUnitList rowHeightList = ReportHelper.createRowHeightList(res_report);
			Iterator oriFlotIt = res_report.floatIterator();

			while (oriFlotIt.hasNext()) {
				FloatElement flotEl = (FloatElement) oriFlotIt.next();

				setFloatElmentLeftTopDistance(columnWidthList, rowHeightList, flotEl, before_ex_row, before_ex_column);

			}
		}

		/**
		 * 更新冻结行列的位置
		 */
		private void setReportpageAttr(ResultElementCase res_report) {
			ColumnRow oldColumRow = res_report.getReportPageAttr().getFreezeColumnRow();
			if (oldColumRow == null) {
				return;
			}
			// The freeze position moves to the first result unit of the template row and column.
			int newRow = fresh_row_index(oldColumRow.row, true);
			int newColumn = fresh_column_index(oldColumRow.column, true);
			res_report.getReportPageAttr().setFreezeColumnRow(ColumnRow.valueOf(newColumn, newRow));
		}

		/**
		 * 设置浮动对象的leftDistance和topDistance
		 */
		private void setFloatElmentLeftTopDistance(DynamicUnitList columnWidthList, DynamicUnitList rowHeightList, FloatElement flotEl, DynamicUnitList before_ex_row, DynamicUnitList before_ex_column) {

			// Shifts the float by how much the space before its anchor grew. If 60 units lay above
			// template row 3 and 100 lie above its first result row, the top distance grows by 40.
			Point ori_pos = ReportHelper.calculateStartColumnAndRowOfFloatElement(before_ex_column, before_ex_row, flotEl);// 原始坐标

			int fromColumn = ori_pos.x;
			int fromRow = ori_pos.y;
			int toColumn = fresh_column_index(ori_pos.x, true);
			int toRow = fresh_row_index(ori_pos.y, true);

			// 行差值
			long diff_row = rowHeightList.getRangeValue(0, toRow).toFU() - before_ex_row.getRangeValue(0, fromRow).toFU();
			// 列差值
			long diff_column = columnWidthList.getRangeValue(0, toColumn).toFU() - before_ex_column.getRangeValue(0, fromColumn).toFU();

			// leftDistance 修正
			FU leftDistance = FU.getInstance(flotEl.getLeftDistance().toFU() + diff_column);
			flotEl.setLeftDistance(leftDistance);

			// topDistance 修正
			FU topDistance = FU.getInstance(flotEl.getTopDistance().toFU() + diff_row);
			flotEl.setTopDistance(topDistance);
		}

		public void shrinktofit_postfix_if_not_cloned(ElementCase res_report, Actor actor) {
			shrinktofit_postfix_if_not_cloned(res_report, actor, false);
		}

		/**
		 * Two passes over anchor boxes: the first runs highlights and hyperlink preprocessing for
		 * each box, the second tooltips, presents and shrinking. The calculator position is set to
		 * the box's template cell and restored around each box.
		 */
		private void shrinktofit_postfix_if_not_cloned(ElementCase res_report, Actor actor, boolean isExcelImport) {
			LinkedList pe_cc_list = (LinkedList) calculator.getAttribute(SE.PE_CC_LIST);
			// shrinkToFit标志位
			int report_shrink_mode = ReportUtils.getReportSettings(tplReport).getShrinkToFitMode();

			int len = boxs2D.length;
			for (int ri = 0; ri < len; ri++) {
				BoxCE[] box1d = boxs2D[ri];
				int box1d_len = box1d.length;
				for (int ci = 0; ci < box1d_len; ci++) {
					if (box1d[ci] == null || box1d[ci].getRow() != ri || box1d[ci].getColumn() != ci) {
						continue;
					}
					BoxCE cur_ce = box1d[ci];
					ColumnRow oldColumnRow = calculator.getCurrentColumnRow();
					calculator.setCurrentColumnRow(cur_ce.getColumnRowFrom());
					dealWithHyperlink(cur_ce, pe_cc_list, actor);
					calculator.setCurrentColumnRow(oldColumnRow);
				}
			}

			int len1 = boxs2D.length;
			for (int ri = 0; ri < len1; ri++) {
				BoxCE[] box1d = boxs2D[ri];
				int box1d_len = box1d.length;
				for (int ci = 0; ci < box1d_len; ci++) {
					if (box1d[ci] == null || box1d[ci].getRow() != ri || box1d[ci].getColumn() != ci) {
						continue;
					}
					BoxCE cur_ce = box1d[ci];
					ColumnRow oldColumnRow = calculator.getCurrentColumnRow();
					calculator.setCurrentColumnRow(cur_ce.getColumnRowFrom());
					// With isExcelImport true the second pass changes nothing.
					if (!isExcelImport) {
						dealWithTooltipAndFileName(cur_ce);
						// region #performance dealWithPresent
						long beginTime = System.nanoTime();
						dealWithPresent(cur_ce, actor);
						long estimatedTime = System.nanoTime() - beginTime;
						String colRow = calculator.getCurrentSheetColumnRow();
						PerformanceManager.getRecorder().addCellPresentTime(colRow, estimatedTime);
						// end region
						dealWithShrink(cur_ce, res_report, report_shrink_mode);
					}
					calculator.setCurrentColumnRow(oldColumnRow);
				}
			}
		}

		/**
		 * Tooltip and file name texts starting with = are evaluated with the box value as current
		 * value and stored as strings.
		 */
		private void dealWithTooltipAndFileName(BoxCE cur_ce) {
			TemplateCellElement tce = cur_ce.getBeFrom().get_ce_from();
			if (tce.getCellGUIAttr() != null) {
				Object value = cur_ce.getValue();
				ColumnRow cr = null;
				CellGUIAttr gui_attr = cur_ce.getCellGUIAttr();
				if (StringUtils.isNotEmpty(gui_attr.getTooltipText())) {
					cr = ColumnRow.valueOf(cur_ce.getColumn(), cur_ce.getRow());
					gui_attr.setTooltipText(String.valueOf(resolveTooltipAndFileNameResult(gui_attr.getTooltipText(), value, cr)));
				}
				String o = gui_attr.getFileName();
				if (StringUtils.isNotEmpty(o)) {
					cr = cr != null ? cr : ColumnRow.valueOf(cur_ce.getColumn(), cur_ce.getRow());
					gui_attr.setFileName(String.valueOf(resolveTooltipAndFileNameResult(o, value, cr)));
				}
			}
		}

		/**
		 * The namespace is removed in finally; a page-calculation dependency yields the error
		 * value text and other errors the original text.
		 */
		private Object resolveTooltipAndFileNameResult(String content, Object value, ColumnRow cr) {
			if (content != null && content.startsWith("=")) {
				CurrentValueNameSpace ns = new CurrentValueNameSpace(value);
				calculator.pushNameSpace(ns);
				String statement = content.substring(1);
				calculator.setAttribute(ColumnRow.class, cr);
				try {
					return calculator.evalValue(statement);
				} catch (PageCalRelationRuntimeException pe) {
					return Primitive.ERROR_VALUE.toString();
				} catch (UtilEvalError e) {
					FRContext.getLogger().error("Tooltip/FileName Formula Error, " + content + " : " + e.getMessage(), e);
					return content;
				} finally {
					calculator.removeNameSpace(ns);
				}
			}
			return content;
		}

		/**
		 * 处理伸缩的.
		 */
		private void dealWithShrink(BoxCE cur_ce, ElementCase res_report, int report_shrink_mode) {
			// Deleted write cells zero the width of their columns or the height of their rows.
			if (cur_ce.isWrite() && ((WriteCellElement) cur_ce).isDel()) {
				// 如果是删除行或删除列 那么行高列宽为0
				if (((WriteCellElement) cur_ce).isColDel()) {
					// 如果是列删除 那么列宽为0
					int len = cur_ce.getColumnSpan();
					for (int dr = 0; dr < len; dr++) {
						// WriteElementCase产生的结果列宽变为0,因为删除了
						res_report.setColumnWidth(cur_ce.getColumn() + dr, UNIT.ZERO);
					}

				} else {
					// 如果是行删除 那么行高为0
					int len = cur_ce.getRowSpan();
					for (int dr = 0; dr < len; dr++) {
						// WriteElementCase产生的结果行高变为0,因为删除了
						res_report.setRowHeight(cur_ce.getRow() + dr, UNIT.ZERO);
					}

				}
			}

			CellGUIAttr gui_attr = cur_ce.getCellGUIAttr();

			// 没有伸缩性设置
			if (gui_attr == null) {
				// Without GUI attributes the report mode decides: 1 fits row height, 2 fits column
				// width.
				if (report_shrink_mode == 1) {
					res_report.shrinkTOFitRowHeightForCellElement(cur_ce);
				} else if (report_shrink_mode == 2) {
					res_report.shrinkTOFitColumnWidthForCellElement(cur_ce);
				}
				return;
			}

			// && binds tighter than || below, so adjust mode 1 or 2 fits on its own and adjust
			// mode 3 follows the report mode: report mode 2 with adjust mode 3 fits column width.
			if (!gui_attr.isPreviewContent() || !gui_attr.isPrintContent()) {
				// 预览或打印时不显示内容，则不做伸缩
				return;
			}

			// 保证一定是有伸缩性设置
			if (report_shrink_mode == 1 && gui_attr.getAdjustMode() == 3 || gui_attr.getAdjustMode() == 1) {
				res_report.shrinkTOFitRowHeightForCellElement(cur_ce);
			} else if (report_shrink_mode == 2 && gui_attr.getAdjustMode() == 3 || gui_attr.getAdjustMode() == 2) {
				res_report.shrinkTOFitColumnWidthForCellElement(cur_ce);
			}

		}

		/**
		 * hyperlink处理
		 * 
		 * @param cur_ce
		 *            当前的CE
		 */
		private void dealWithHyperlink(BoxCE cur_ce, LinkedList pe_cc_list, Actor actor) {
			// The box is the current PE while highlights and hyperlink parameters run; it is
			// removed from the stack afterwards and both times are recorded.
			pe_cc_list.add(cur_ce);

			// region #performance
			long time1 = System.nanoTime();
			postfix(cur_ce);// 计算highlight
			long time2 = System.nanoTime();
			SEAssist.preprocessorJavaScriptParameterAndWidgetDependence(cur_ce, calculator, actor);
			long time3 = System.nanoTime();
			long highlightTime = time2 - time1;
			long hyperlinkTime = time3 - time2;
			String cellName = calculator.getCurrentSheetColumnRow();
			PerformanceManager.getRecorder().addCellHighlightTime(cellName, highlightTime);
			PerformanceManager.getRecorder().addCellHyperlinkTime(cellName, hyperlinkTime);
			// end region

			pe_cc_list.remove(cur_ce);
		}

		/**
		 * 取单元格的形态，没有则取模板单元格的形态
		 */
		private Present getPresent(BoxCE cur_ce) {
			return cur_ce.getPresent() != null ? cur_ce.getPresent() : cur_ce.getBeFrom().get_ce_from().getPresent();
		}

		private void dealWithPresent(BoxCE cur_ce, Actor actor) {
			Present present = getPresent(cur_ce);
			if (present == null) {
				return;
			}

			// Correlations are analysed before presenting, and the actor applies the presented
			// value to the box.
			ColumnRow cr = ColumnRow.valueOf(cur_ce.getColumn(), cur_ce.getRow());

			// analyze correlative
			present.analyzeCorrelative(calculator, ex_tool, cr);

			Object present_value = present.present(cur_ce.getValue(), calculator, cr);

			actor.present(cur_ce, present, present_value);
		}

		/**
		 * 得到包含浮动元素在内的新旧行列映射
		 */
		private int[][] get_oi_rows_columns_with_float(ElementCase res_report) {

			// Extends the mappings past the grid when float elements reach further, numbering the
			// extra units after the last mapped one: mapping [0, 1, 1, 2] with a float ending in
			// result row 5 becomes [0, 1, 1, 2, 3, 4].
			int[][] oiR_oiC = new int[2][];

			int res_col_count_with_float = 0;
			int res_row_count_with_float = 0;

			{
				Iterator flotIt = res_report.floatIterator();
				while (flotIt.hasNext()) {
					FloatElement tmpFloatElement = (FloatElement) flotIt.next();
					Object[] endColumnRowInfo = ReportHelper.calculateLastColumnAndRowOfFloatElement(res_report, tmpFloatElement);

					res_col_count_with_float = Math.max(res_col_count_with_float, ((Point) endColumnRowInfo[0]).x + 1);
					res_row_count_with_float = Math.max(res_row_count_with_float, ((Point) endColumnRowInfo[0]).y + 1);

				}

				res_col_count_with_float = Math.max(oi_columns.length, res_col_count_with_float);
				res_row_count_with_float = Math.max(oi_rows.length, res_row_count_with_float);

			}

			if (oi_rows.length >= res_row_count_with_float) {
				oiR_oiC[0] = oi_rows;
			} else {
				oiR_oiC[0] = new int[res_row_count_with_float];
				System.arraycopy(oi_rows, 0, oiR_oiC[0], 0, oi_rows.length);
				int last_o = -1;
				if (oi_rows.length > 0) {
					last_o = oi_rows[oi_rows.length - 1];
				}

				for (int index = oi_rows.length; index < res_row_count_with_float; index++) {
					oiR_oiC[0][index] = last_o + 1 + index - oi_rows.length;
				}
			}

			if (oi_columns.length >= res_col_count_with_float) {
				oiR_oiC[1] = oi_columns;
			} else {
				oiR_oiC[1] = new int[res_col_count_with_float];
				System.arraycopy(oi_columns, 0, oiR_oiC[1], 0, oi_columns.length);
				int last_o = -1;
				if (oi_columns.length > 0) {
					last_o = oi_columns[oi_columns.length - 1];
				}
				for (int index = oi_columns.length; index < res_col_count_with_float; index++) {
					oiR_oiC[1][index] = last_o + 1 + index - oi_columns.length;
				}
			}

			return oiR_oiC;
		}

		public Cell get(int column, int row) {
			// Out-of-range positions give null; spanned slots return the spanning box.
			if (column < 0 || column >= oi_columns.length || row < 0 || row >= oi_rows.length) {
				return null;
			}
			return boxs2D[row][column];
		}

        /**
         * 释放大对象。
         */
        public void releaseCache() {
            // do nothing
        }

        /**
         * 如果对象是大对象，确保迭代过程中的对象不会丢失。
         *
         * @param maxCount 缓存容量上限（Count数）
         * @param activePoolCount 当前活动字节数
         * @param cacheFirst true，cache，或者false，unCache
         */
        public void toCache(int maxCount, int activePoolCount, boolean cacheFirst) {
            // do nothing
        }

        /**
         * 根据row，column填充box
         *
         * @param cell 单元格
         */
        private void __nailBox(BoxCE cell) {
            // Writes the box into every slot of its span, without bounds checks.
            for (int i = 0; i < cell.getRowSpan(); i++) {
                for (int j = 0; j < cell.getColumnSpan(); j++) {
                    boxs2D[cell.getRow() + i][cell.getColumn() + j] = cell;
                }
            }
        }


        /**
         * 增加一个单元格。
         *
         * @param cell     单元格
         * @param override true表示增加过程中覆盖其他单元格，false表示左右上边方式的重叠。
         */
        @Override
		public void add(Cell cell, boolean override) {
            // Negative positions or non-positive spans are ignored; override clears the covered
            // slots first.
            if (cell == null) {
                return;
            }
            if (!(cell instanceof BoxCE)) {
                throw new UnsupportedOperationException();
            }

            BoxCE ce = (BoxCE) cell;
            int row = ce.getRow();
            int rowSpan = ce.getRowSpan();
            int column = ce.getColumn();
            int columnSpan = ce.getColumnSpan();
            if (row < 0 || rowSpan <= 0 || column < 0 || columnSpan <= 0) {
                return;

            }
            if (override) {
                for (int ri = 0; ri < rowSpan; ri++) {
                    for (int ci = 0; ci < columnSpan; ci++) {
                        removeCell(column + ci, row + ri);
                    }
                }
            }
            __nailBox(ce);

        }

        /**
         * 删除某个位置单元格。
         *
         * @param column 列号
         * @param row    行号
         * @return 单元格。如没有则为null
         */
        public Cell removeCell(int column, int row) {
            // Clears only the slots of the box's span that still hold that box.
            BoxCE ce = getBox(row, column);
            if (ce == null) {
                return null;
            }
            __removeBoxCell(ce);
            return ce;
        }

        private void __removeBoxCell(BoxCE ce) {
            int rt = ce.getRow() + ce.getRowSpan();
            int ct = ce.getColumn() + ce.getColumnSpan();
            for (int i = ce.getRow(); i < rt; i++) {
                for (int j = ce.getColumn(); j < ct; j++) {
                    if (boxs2D[i][j] == ce) {
                        boxs2D[i][j] = null;
                    }
                }
            }
        }


        /**
         * 清除数据
         */
        public void clear() {
            // Whole-row and whole-column edits are not supported on this grid; expansion uses the
            // insert methods above.
            throw new UnsupportedOperationException();
        }

        /**
         * 插入一行
         *
         * @param rowIndex 行索引
         */
        public void insertRow(int rowIndex) {
            throw new UnsupportedOperationException();
        }

        /**
         * 删除一行
         *
         * @param rowIndex 行索引
         * @return 删除的单元格数目
         */
        public int removeRow(int rowIndex) {
            throw new UnsupportedOperationException();
        }

        /**
         * 插入一列
         *
         * @param columnIndex 列索引
         */
        public void insertColumn(int columnIndex) {
            throw new UnsupportedOperationException();
        }

        /**
         * 删除一列
         *
         * @param columnIndex 列索引
         * @return 删除的单元格数目
         */
        public int removeColumn(int columnIndex) {
            throw new UnsupportedOperationException();
        }

        /**
         * 得到单元格
         *
         * @return 迭代器
         */
        public Iterator cellIterator() {
            // Iterates anchor boxes in row-major order.
            return new CellIterator();
        }

        /**
         * 抽象类
         */
        private abstract class AbstractCaseIterator implements Iterator {

            /**
             * 当前行
             */
            int thisrow = -1;
            /**
             * 当前列
             */
            int thiscol = -1;

            /**
             * 下一行
             */
            int nextrow = 0;
            /**
             * 下一列
             */
            int nextcol = -1;
            /**
             * 下一个单元格（Cell Element）。
             */
            CellElement next = null;

            /**
             * 寻找下一个单元格
             */
            protected abstract void findNext();

            /**
             * 判断是否存在下一个单元格
             *
             * @return 有下一个单元格则返回true，否则返回false
             */
            public boolean hasNext() {
                return next != null;
            }

            /**
             * 返回下一个单元格
             *
             * @return 得到下一个单元格
             */
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                // The returned position is remembered for remove before advancing.
                CellElement ce = next;
                thiscol = nextcol;
                thisrow = nextrow;
                findNext();
                return ce;
            }

            /**
             * 删除单元格
             */
            public void remove() {
                removeCell(thiscol, thisrow);
            }
        }

        /**
         * 内部类
         */
        private class CellIterator extends AbstractCaseIterator {
            public CellIterator() {
                findNext();
            }

            /**
             * 处理下一个单元格
             */
            @Override
            protected void findNext() {
                // Resumes one column after the last match and skips slots that are not a box's
                // anchor.
                int c = nextcol + 1;
                for (int r = nextrow; r < boxs2D.length; r++) {
                    for (; c < boxs2D[r].length; c++) {
                        BoxCE ce = boxs2D[r][c];
                        if (ce != null && ce.getColumn() == c && ce.getRow() == r) {
                            nextrow = r;
                            nextcol = c;
                            next = ce;
                            return;
                        }
                    }
                    c = 0;
                }
                next = null;
            }
        }

        /**
         * 得到想要的区域内的单元格
         *
         * @param column 列索引
         * @param row    行索引
         * @param width  区域宽度
         * @param height 区域高度
         * @return 返回迭代器
         */
        public Iterator intersect(int column, int row, int width, int height) {
            return new IntersectIterator(column, row, width, height);
        }

        /**
         * 内部类
         */
        private class IntersectIterator extends AbstractCaseIterator {

            /**
             * 列索引起始值
             */
            private int columnFrom;
            /**
             * 列索引结束值
             */
            private int columnTo;
            /**
             * 行索引起始值
             */
            private int rowFrom;
            /**
             * 行索引结束值
             */
            private int rowTo;

            /**
             * 构造函数
             *
             * @param column 列索引
             * @param row    行索引
             * @param width  区域宽度
             * @param height 区域高度
             */

            private IntersectIterator(int column, int row, int width, int height) {
                // The area is clamped to the grid.
                columnFrom = Math.max(column, 0);
                columnTo = Math.min(column + width - 1, oi_columns.length - 1);
                rowFrom = Math.max(row, 0);
                rowTo = Math.min(row + height - 1, oi_rows.length - 1);

                thisrow = -1;
                thiscol = -1;

                nextrow = rowFrom;
                nextcol = columnFrom - 1;
                findNext();
            }

            /**
             * 处理下一个单元格
             */
            @Override
            protected void findNext() {
                int c = nextcol + 1;
                for (int r = nextrow; r <= rowTo && boxs2D.length > r; r++) {
                    for (; c <= columnTo; c++) {
                        BoxCE ce = boxs2D[r][c];
                        if (ce != null) {
                            // A box is returned once, at the top-left slot of its overlap with the
                            // area: a box at row 2, column 2 spanning 3 by 3, seen from an area
                            // starting at row 3, column 3, is returned there.
                            int tx1 = Math.max(ce.getColumn(), columnFrom);
                            int ty1 = Math.max(ce.getRow(), rowFrom);
                            int tx2 = Math.min(ce.getColumn() + ce.getColumnSpan(), columnTo + 1);
                            int ty2 = Math.min(ce.getRow() + ce.getRowSpan(), rowTo + 1);
                            if (tx2 > tx1 && ty2 > ty1 && tx1 == c && ty1 == r) {
                                nextrow = r;
                                nextcol = c;
                                next = ce;
                                return;
                            }
                        }
                    }
                    c = columnFrom;
                }
                next = null;
            }
        }

        /**
         * 根据输入的指定索引，返回Column的迭代器。
         *
         * @param columnIndex 索引
         * @return 迭代器
         */

        public Iterator getColumn(int columnIndex) {
            return new ColumnIterator(columnIndex);
        }

        /**
         * 内部类
         */
        private class ColumnIterator implements Iterator {
            /**
             * 列索引
             */
            private int columnIndex;

            /**
             * 当前行
             */
            private int current_row = -1;
            /**
             * 下一行
             */
            private int next_row = 0;
            /**
             * 下一个单元格
             */
            private CellElement next;

            /**
             * 构造函数
             *
             * @param columnIndex 列索引
             */
            ColumnIterator(int columnIndex) {
                this.columnIndex = columnIndex;
                findNext();
            }

            /**
             * 是否存在下一个单元格
             *
             * @return 存在则返回true，否则返回false
             */
            public boolean hasNext() {
                return next != null;
            }

            /**
             * 得到下一个单元格
             *
             * @return 返回当前单元格
             */
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                CellElement ce = next;
                findNext();
                return ce;
            }

            /**
             * 删除单元格
             */
            public void remove() {
                removeCell(columnIndex, current_row);
            }

            /**
             * 遍历所有单元格判断

             */
            private void findNext() {
                // Returns anchors only; current_row records the slot for remove.
                while (next_row < boxs2D.length) {
                    BoxCE ce = boxs2D[next_row][columnIndex];
                    current_row = next_row++;
                    if (ce != null && ce.getColumn() == columnIndex && ce.getRow() == current_row) {
                        next = ce;
                        return;
                    }
                }
                next = null;
            }
        }

        /**
         * 根据输入的指定索引，返回Row的迭代器。
         *
         * @param rowIndex 索引
         * @return 迭代器
         */
        @Override
		public Iterator getRow(int rowIndex) {
            return new RowIterator(rowIndex);
        }

        /**
         * 内部类
         */
        private class RowIterator implements Iterator {

            /**
             * 行索引
             */
            private int rowIndex;
            /**
             * 当前列
             */
            int current_column = -1;
            /**
             * 下一列
             */
            int next_column = 0;
            /**
             * 下一个
             */
            CellElement next;

            /**
             * 构造函数
             *
             * @param rowIndex 行索引
             */
            public RowIterator(int rowIndex) {

                this.rowIndex = rowIndex;
                findNext();
            }

            /**
             * 判断有没有下一个
             *
             * @return 有下一个返回true，否则返回false
             */
            public boolean hasNext() {
                return next != null;
            }

            /**
             * 得到下一个单元格
             *
             * @return 当前单元格
             */
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                CellElement ce = next;
                findNext();
                return ce;
            }

            /**
             * 删除单元格
             */
            public void remove() {
                removeCell(current_column, rowIndex);
            }

            /**
             * 遍历所有单元格判断
             */
            private void findNext() {
                // An out-of-range row gives an empty iterator.
                if (rowIndex < 0 || rowIndex >= boxs2D.length) {
                    next = null;
                    return;
                }
                while (next_column < boxs2D[rowIndex].length) {
                    BoxCE ce = boxs2D[rowIndex][next_column];
                    current_column = next_column++;
                    if (ce != null && ce.getColumn() == current_column && ce.getRow() == rowIndex) {
                        next = ce;
                        return;
                    }
                }
                next = null;
            }
        }


        /**
         * 得到列数
         *
         * @return 返回列数
         */
        public int getColumnCount() {
            return oi_columns.length;
        }

        /**
         * 得到行数
         *
         * @return 返回行数
         */
        public int getRowCount() {
            return oi_rows.length;
        }

        /**
         * 得到I_rows数组
         */
        public int[] get_oi_rows(){
            return oi_rows;
        }

        /**
         * 得到I_columns数组
         */
        public int[] get_oi_columns(){
            return oi_columns;
        }

        /**
         * 根据行索获得I_rows数组对应的值
         * @param row 行索引
         * @return 行索引对应I_rows数组的值
         */
        public int get_oi_row(int row) {
            // Positions outside the grid give -1.
            if (row >= oi_rows.length || row < 0) {
                return -1;
            }
            return oi_rows[row];
        }

        /**
         * 根据列索引获得I_column数组对应的值
         * @param col 列索引
         * @return 列索引对应I_columns数组的值
         */
        public int get_oi_column(int col) {
            if (col >= oi_columns.length || col < 0) {
                return -1;
            }
            return oi_columns[col];
        }

        /**
         * 重新计算
         */
        public void recalculate() {
        }

        /**
         * 拷贝
         * @throws java.lang.CloneNotSupportedException
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            // Each non-null slot is cloned on its own, so the slots of one spanning box hold
            // separate copies in the clone.
            Box2DCase new_case = (Box2DCase) super.clone();
            new_case.boxs2D = new BoxCE[oi_rows.length][oi_columns.length];
            for (int row = 0; row < new_case.boxs2D.length; row++) {
                for (int col = 0; col < new_case.boxs2D[row].length; col++) {
                    if (boxs2D[row][col] != null) {
                        new_case.boxs2D[row][col] = (BoxCE) boxs2D[row][col].clone();
                    }
                }
            }
            return new_case;
        }

        /**
         * 处理页头页尾
         */
        private void dealWithHeaderFooter(Report res_report, boolean isPoly) {
            if (res_report == null) {
                return;
            }
            // Covers page types 0 to 4 for both header and footer.
            for (int reportPageType = 0; reportPageType <= 4; reportPageType++) {
                dealWithReportHF(res_report.getHeader(reportPageType), isPoly);
                dealWithReportHF(res_report.getFooter(reportPageType), isPoly);
            }
        }

        /**
         * 处理ReportHF
         *
         * @param reportHF ReportHF对象
         */
        private void dealWithReportHF(ReportHFProvider reportHF, boolean isPoly) {
            if (reportHF == null) {
                return;
            }

            // Formula elements are replaced in place in the left, center and right lists.
            for (int i = 0; i < reportHF.getLeftList().size(); i++) {
                HFElement hfElement = (HFElement) reportHF.getLeftList().get(i);
                if (hfElement instanceof FormulaHFElement) {
                    reportHF.getLeftList().set(i, dealWithFormulaHFElement((FormulaHFElement) hfElement, isPoly));
                }

            }

            for (int i = 0; i < reportHF.getCenterList().size(); i++) {
                HFElement hfElement = (HFElement) reportHF.getCenterList().get(i);
                if (hfElement instanceof FormulaHFElement) {
                    reportHF.getCenterList().set(i, dealWithFormulaHFElement((FormulaHFElement) hfElement, isPoly));
                }
            }

            for (int i = 0; i < reportHF.getRightList().size(); i++) {
                HFElement hfElement = (HFElement) reportHF.getRightList().get(i);
                if (hfElement instanceof FormulaHFElement) {
                    reportHF.getRightList().set(i, dealWithFormulaHFElement((FormulaHFElement) hfElement, isPoly));
                }
            }
        }

        /**
         * 处理FormulaHFElement
         *
         * @param formulaHFElement formulaHFElement对象
         */
        private HFElement dealWithFormulaHFElement(FormulaHFElement formulaHFElement, boolean isPoly) {
            if (formulaHFElement == null) {
                return null;
            }

            // Blocks evaluate with a fresh calculator holding only the parameter map; sheets use
            // this calculator. An image result becomes an image element, anything else is set as
            // the text of the existing element, and an error gives an empty text.
            String content = formulaHFElement.getFormulaContent();
            content = Formula.getPureFormulaContent(content);
            Calculator cal;
            if (isPoly) {
                cal = Calculator.createCalculator();
                cal.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));
            } else {
                cal = calculator;
            }
            Object result;
            try {
                result = cal.evalValue(content);
            } catch (UtilEvalError e) {
                result = "";
                String message = "error happens at calculating Report Header\nformula expression is " + content + "\nerror message is " + e.getMessage();
                FRContext.getLogger().error(message, e);
            }
            if (result instanceof Image) {
                return new ImageHFElement((Image) result);
            } else {
                formulaHFElement.setText(result.toString());
                return formulaHFElement;
            }

        }

        /**
         * 通过分栏设置获取分行分列

         *
         * @param res_report     可分页分块的原始表
         * @param workSheetAttr 分栏设置
         * @return 切分行/列之后的可分页分块表
         */
        private PageRWorkSheet makeColumnBreak(PageRWorkSheet res_report, WorkSheetAttr workSheetAttr) {
            // Direction 0 breaks with the row helper, 1 with the column helper; another value
            // returns the report unchanged.
            if (workSheetAttr.getDirection() == 0) {
                return ROW_HELPER.__break(res_report, workSheetAttr, this);
            } else if (workSheetAttr.getDirection() == 1) {
                return COL_HELPER.__break(res_report, workSheetAttr, this);
            }
            return res_report;
        }

        /**
         * Maps a template index to a result index: isFirst returns the first matching result unit,
         * otherwise the last. With mapping [0, 1, 1, 2], index 1 gives 1 or 2. Indexes past the
         * template count, reached by float elements, map after the grid: template count 3, float
         * count 6 and index 4 give 5.
         */
        private int __fresh_index(int index, boolean isFirst, int[] oi_indices, int unitCount, int unit_count_with_floatelem) {
            if (index < 0) {
                return index;
            }
            int new_index = index;
            /**移动过程中浮动元素的影响，有重复视isFirst决定行或列的起始行与结束行。*/
            int len = oi_indices.length;
            for (int i = index; i < len; i++) {
                if (oi_indices[i] == index) {
                    new_index = i;
                    if (isFirst) {
                        break;
                    }
                }
            }
            if (oi_indices.length > 0 && index >= unitCount) {
                int last = oi_indices[oi_indices.length - 1];
                for (int j = 0; j < unit_count_with_floatelem - unitCount; j++) {
                    if ((++last) == index) {
                        new_index = oi_indices.length + j;
                        if (isFirst) {
                            return new_index;
                        }
                    }
                }
            }
            return new_index;
        }

        /**
         * 获取原始行索引对应的新行索引（考虑浮动元素所占的行）
         */
        int fresh_row_index(int rowIndex, boolean isFirst) {
            return __fresh_index(rowIndex, isFirst, oi_rows, rowCount, row_count_with_floatelem);
        }

        /**
         * 获取原始列索引对应的新列索引（考虑浮动元素所占的列）
         */
        int fresh_column_index(int columnIndex, boolean isFirst) {
            return __fresh_index(columnIndex, isFirst, oi_columns, columnCount, col_count_with_floatelem);
        }

        /**
         * 将box转化成CellElement。
         *
         * @param box_ce box单元格
         * @param actor  Actor对象
         */
        private void box2CellElement(BoxCE box_ce, Actor actor) {
            // Spans start from the template cell and grow over extended units; the template style
            // is applied and optional attributes are cloned.
            TemplateCellElement source = box_ce.getBeFrom().get_ce_from();

            int box_rowspan = source.getRowSpan();
            int box_columnspan = source.getColumnSpan();

            /*
             * 拷贝Row
             */

            int start_row = oi_rows[box_ce.getRow()];
            // start_row and end_row are template rows, read through oi_rows from the box's result
            // row.
            int end_row = start_row + box_rowspan - 1;

            /*
             * 拷贝Column
             */

            int start_column = oi_columns[box_ce.getColumn()];
            int end_column = start_column + box_columnspan - 1;

            byte extendable = source.getCellExpandAttr().getExtendable();

            /*
             * 这个地方值计算的是显示的行和列。
             */

            //长度
            if (CellExpandAttr.verticalExtendable(extendable)) {
                box_rowspan = ROW_HELPER.resizeSpanByExtendable(box_ce, this, start_row, end_row);
            }

            //宽度
            if (CellExpandAttr.horizontalExtendable(extendable)) {
                box_columnspan = COL_HELPER.resizeSpanByExtendable(box_ce, this, start_column, end_column);
            }

            box_ce.setColumnSpan(box_columnspan);
            box_ce.setRowSpan(box_rowspan);

            for (int row = 1; row < box_rowspan; row++) {
                for (int col = 1; col < box_columnspan; col++) {
                    boxs2D[row + box_ce.getRow()][col + box_ce.getColumn()] = box_ce;
                }
            }

            box_ce.setStyle(source.getStyle());

            // 处理超链等可选属性
            if (source instanceof AbstractCellElement) {
                dealWithOptionAttribute((AbstractCellElement) source, box_ce, actor);
            }

            /*
             * value的情况较为复杂。
             */
            Object cv = box_ce.getValue();
            if (cv instanceof Formula) {
                Object box_cv = box_ce.getBoxValueFormula();
                if (box_cv instanceof Formula) {
                    Formula ori_fa = (Formula) box_cv;
                    Formula cur_fa = null;

                    // A formula waiting for page calculation becomes a PageCalObj; a kept formula
                    // is linked to related boxes by the actor; otherwise the result value replaces
                    // the formula.
                    if ((cur_fa = (Formula) cv).getResult() == PageCalObj.MARK) {
                        //不灵活的系统函数。已经变成缓存格式。直接改成PageCalObj
                        box_ce.setValue(getPageCalTransferContent(box_ce.getColumn(), box_ce.getRow(), ori_fa.getContent()));
                    } else if (ori_fa.isReserveInResult() || (actor.considerBuildRelation() && ori_fa.isReserveOnWriteOrAnaly())) {
                        //是否保留公式：是，将公式指向中ce关联的ce.
                        actor.buildRelation(ex_tool, calculator, cur_fa, ori_fa, box_ce);
                    } else {
                        //否则采用计算结果
                        box_ce.setValue(cur_fa.getResult());
                    }
                }
            }

        }

        /**
         * 处理超链等可选属性。
         *
         * @param source   模板单元格
         * @param box_ce   box对象
         * @param actor 执行对象
         */
        private void dealWithOptionAttribute(AbstractCellElement source, BoxCE box_ce, Actor actor) {

            // Each changed attribute is cloned first, and ensureNotShared runs before each put
            // into the attribute set.
            OptionalAttribute em = source.getOptionalAttributes();

            if (em != SharedOptionalAttribute.EMPTY_ATTR) {
                try {
                    OptionalAttribute new_em = actor.cloneOptionalAttribute(em);

                    //超链
                    CellElementAttribute hyperAttr = actor.createHyperCellAttr();
                    //GUI属性（泡泡和图片）
                    CellElementAttribute cgAttr = actor.createCellGUIAttr();
                    // widget
                    CellElementAttribute widgetAttr = actor.createWidgetAttr();

                    // widget get out ，需要clone
                    if (widgetAttr != null) {
                        Widget widget = (Widget) new_em.get(widgetAttr);
                        if (widget != null) {
                            new_em = ensureNotShared(new_em);
                            new_em.put(widgetAttr, widget.clone());
                        }
                    }

                    NameJavaScriptGroup nameHyperLinkGroup = (NameJavaScriptGroup) new_em.get(hyperAttr);
                    if (nameHyperLinkGroup != null) {
                        new_em = ensureNotShared(new_em);
                        NameJavaScriptGroup newNameJavaScriptGroup = (NameJavaScriptGroup) nameHyperLinkGroup.clone();
                        // Hyperlink correlations are analysed at the box's result position.
                        newNameJavaScriptGroup.analyzeCorrelative(calculator, ex_tool, ColumnRow.valueOf(box_ce.getColumn(), box_ce.getRow()));
                        new_em.put(hyperAttr, newNameJavaScriptGroup);
                    }
                    CellGUIAttr cellGUIAttr = (CellGUIAttr) new_em.get(cgAttr);
                    if (cellGUIAttr != null
                            && (StringUtils.isNotEmpty(cellGUIAttr.getTooltipText()) || StringUtils.isNotEmpty(cellGUIAttr.getFileName()))) {//有泡泡或者图片

                        new_em = ensureNotShared(new_em);
                        cellGUIAttr = (CellGUIAttr) cellGUIAttr.clone();
                        if (StringUtils.isNotEmpty(cellGUIAttr.getTooltipText())) {
                            cellGUIAttr.setTooltipText(TemplateUtils.renderTpl(calculator, cellGUIAttr.getTooltipText()));
                        }
                        new_em.put(cgAttr, cellGUIAttr);
                    }

                    ((AbstractCellElement) box_ce).setOptionalAttributes(new_em);

                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }

        private OptionalAttribute ensureNotShared(OptionalAttribute new_em) {
            OptionalAttribute ret = new_em;
            // Shared attribute sets are replaced by a new set from copyToNewOptionalAttribute;
            // others are returned as they are.
            if (new_em instanceof SharedOptionalAttribute) {
                ret = ((SharedOptionalAttribute) new_em).copyToNewOptionalAttribute();
            }
            return ret;
        }

        /**
         * 获取pageCAl
         *
         * @param col       列
         * @param row       行
         * @param statement 语句
         * @return 返回PageCal对象
         */
        private PageCalObj getPageCalTransferContent(int col, int row, String statement) {
            // 执行
            return new PageCalObj(calculator.exStatement(ColumnRow.valueOf(col, row),
                    statement.substring(1)));
        }

        /**
         * 后缀，执行单元格的条件属性
         *
         * @param ce 单元格元素
         */
        private void postfix(BoxCE ce) {
            // Highlights run with the ColumnRow attribute set to the box's result position.
            HighlightGroup highlightGroup = ce.getBeFrom().get_ce_from().getHighlightGroup();
            if (highlightGroup != null) {
                ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
                calculator.setAttribute(ColumnRow.class, cr);
                highlightGroup.execute(ce, calculator);

            }

        }

        /**
         * 存储
         *
         */
        private void writeObject(ObjectOutputStream s) throws IOException {
            // Only the two mappings and the grid are written; the chart queue is not.
            s.writeObject(oi_rows);
            s.writeObject(oi_columns);
            s.writeObject(boxs2D);
        }

        /**
         * 读取
         *
         */
        private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
            // Reads the mappings and the grid back in the order they were written.
            oi_rows = (int[]) s.readObject();
            oi_columns = (int[]) s.readObject();
            boxs2D = (BoxCE[][]) s.readObject();
        }

    }// end inner class



    /**
     * 对父box的各个子家族成员中由该父box扩展出的box数组执行action
     *
     * @param parent_box_ce 父box
     * @param action        要执行的动作
     */
    public void iterateFamilyMembers(BoxCE parent_box_ce, FamilyMemberAction action) {

        // For each son cell of the box's template cell, runs the action on the box arrays of BEs
        // whose left or up parent is this exact box.
        FamilyMember parent_fm = getFamilyMember(parent_box_ce.getBeFrom());
        List son_fm_list = parent_fm.sons;

        int len = (son_fm_list == null ? 0 : son_fm_list.size());
        for (int si = 0; si < len; si++) {
            FamilyMember son_fm = (FamilyMember) son_fm_list.get(si);
            BEB beb = getBEB5BEB2D(son_fm.current.getColumn(), son_fm.current.getRow(), false);
            BE[] be_array = beb.get_be_array();
            for (int i = 0; i < be_array.length; i++) {
                BE be = be_array[i];
                if (be.left == parent_box_ce || be.up == parent_box_ce) {
                    BoxCE[] ce_array = be.ce_array;
                    if (ce_array != null) {
                        action.runArray(ce_array);
                    }
                }
            }
        }
    }

    /**
     * 获取BEB
     *
     * @param columnrow columnrow对象
     * @param returnNull 为空时是否返回null
     * @return 返回下一个BEB对象
     */
    private BEB getBEB5BEB2D(ColumnRow columnrow, boolean returnNull) {
        return getBEB5BEB2D(columnrow.column, columnrow.row, returnNull);
    }

    /**
     * 根据BEB2D获取BEB
     *
     * @param column     列
     * @param row        行
     * @param returnNull 为空时是否返回null
     * @return 返回下一个BEB对象
     */
    private BEB getBEB5BEB2D(int column, int row, boolean returnNull) {
        // Positions outside rowCount and columnCount, or without a BEB, give null when returnNull
        // is true and otherwise an empty BEB with no template cell, so callers can read its empty
        // array.
        BEB beb = null;
        //边界检查.
        if (row < this.rowCount && row >= 0 && column < this.columnCount && column >= 0) {
            beb = be_beb_2D[row][column];
        }
        if (beb == null) {
            return (returnNull ? null : new BEB(new BE[0], null));
        }
        return beb;
    }

}
