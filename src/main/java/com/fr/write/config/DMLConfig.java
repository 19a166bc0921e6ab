/*
 * Holds an abstract write configuration: a target table whose schema and name may be formulas, an
 * ordered list of column configs, follow-up submit jobs, an optional row filter and an update
 * flag, all read from and written to XML. execute and executeAndFeedback register the config on
 * the calculator and find the cells the column values depend on. They then either hand control to
 * an attached DMLReport or run an ExtractionSubmitter once, per cell group index when a column
 * uses a ColumnRowGroup. Each run evaluates every column value, expands array values into one or
 * more value rows, drops all-null rows and filtered rows, and passes the rest to the subclass's
 * dmlSubmit. The submit jobs then run against a namespace of column name to value. The dialect,
 * converted table and column type metadata are cached on the instance across calls.
 */
package com.fr.write.config;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.cache.Attachment;
import com.fr.cache.list.IntList;
import com.fr.data.DBFeedback;
import com.fr.data.DataXmlUtils;
import com.fr.data.SubmitJob;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowGroup;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Mapper;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.js.WidgetName;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.FRFile;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import antlr.ANTLRException;
import com.fr.write.DBWritable;
import com.fr.write.DMLConfigJob;
import com.fr.write.DMLReport;
import com.fr.write.NameSubmitJob;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DML配置，增删改操作的那个部分。
 */

public abstract class DMLConfig implements XMLable, ColumnRowRelated {

    public static final String XML_TAG = "DMLConfig";
    /**
     * Filled lazily from the first connection passed to getDialect; after that the same dialect is
     * returned for any later connection.
     */
    protected Dialect dialect;
    /**
     * Schema and name are stored as written and may be formula text starting with "="; the
     * getTable variants and convertTable evaluate them.
     */
    protected Table table;
    /**
     * Result of the last convertTable call; getTable(false) recomputes it on every call.
     */
    protected Table convertedTable;


    /**
     * Order matters: index i of every column value array built during execution, and of the key
     * lookup in generateWhere, refers to config i.
     */
    protected List<ColumnConfig> columnConfigList;
    /**
     * Jobs run in list order after each submitted row, unless isIgnoreUpdate returns true for that
     * row.
     */
    protected List<NameSubmitJob> submitJobList;
    /**
     * Null lets every row through; readXML replaces it with an empty ListCondition as soon as the
     * element's attributes are read.
     */
    protected Condition condition;

    /**
     * Column metadata fetched once by checkColumnTypes and then reused; an empty array after a
     * failed lookup means every later getColumnType call returns 0. Being transient, it is not
     * carried through Java serialization.
     */
    private transient ColumnInformation[] columnInformations;

    /**
     * Written to XML only when true, so a missing UpdateAttr element reads back as false.
     */
    private boolean updateSelected;

    public DMLConfig() {
        super();

        this.table = null;
        this.convertedTable = null;
        this.dialect = null;
        this.columnConfigList = new ArrayList();
        this.submitJobList = new ArrayList();
        this.condition = null;
        this.columnInformations = null;
        this.updateSelected = false;
    }

    /**
     * 得到方言
     * @param conn 数据库连接
     * @return 方言，未设置时根据连接生成
     */
    public Dialect getDialect(Connection conn) {
        // The generated dialect is cached, so the connection only matters on the first call.
        if (this.dialect == null) {
            this.dialect = DialectFactory.generateDialect(conn);
        }
        return this.dialect;
    }

    public void setDialect(Dialect dialect) {
        this.dialect = dialect;
    }

    /**
     * 用计算器把table的那些公式都计算完了，用它来取.
     *
     * @param ca 计算器，为null时返回原表
     * @return 结果表.
     */
    public Table getTable(Calculator ca) {
        // With no table, returns null whatever the calculator. A null calculator returns the
        // stored table object itself, with formulas unevaluated.
        if (this.table != null) {
            if (ca == null) {
                return this.table;
            }
            try {
                String schma = this.table.getSchema();
                // Only parts that canBeFormula accepts are evaluated; other text is used as is.
                if (StableUtils.canBeFormula(schma)) {
                    schma = GeneralUtils.objectToString(ca.evalValue(schma));
                }
                String tableName = this.table.getName();
                if (StableUtils.canBeFormula(tableName)) {
                    tableName = GeneralUtils.objectToString(ca.evalValue(tableName));
                }
                // A new Table is built on every call, so changes to the result do not touch the
                // stored table.
                return new Table(schma, tableName);
            } catch (UtilEvalError u) {
                FRLogger.getLogger().error(u.getMessage(), u);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 得到表的结果
     *
     * @return 表
     */
    public Table getTable() {
        // Evaluates table formulas against a newly created calculator, not the one passed to
        // execute.
        return getTable(false);
    }

    /**
     * 获得表
     *
     * @param getFormula 是否获得的是含有公式的值
     * @return 表
     */
    public Table getTable(boolean getFormula) {
        // The formula-free path converts first, so the result reflects the current table. If the
        // table is null, convertTable leaves convertedTable as it was and that older value is
        // returned.
        if (!getFormula) {
            convertTable(Calculator.createCalculator());
            return this.convertedTable;
        }
        return this.table;
    }

    /**
     * 转换表
     *
     * @param ca 计算
     */
    public void convertTable(Calculator ca) {
        // Differs from getTable(Calculator): a part is evaluated only when it starts with "=",
        // through Calculator.eval on a Formula object, and the result is cached in convertedTable.
        if (this.table != null) {
            String schema = this.table.getSchema();
            String name = this.table.getName();
            // A single formula object is reused for schema and name; setContent replaces its text
            // before each evaluation.
            FormulaProvider fp = (FormulaProvider) StableFactory.createXmlObject("Formula");

            try {
                //直接转换
                if (this.table.getSchema().startsWith("=")) {
                    fp.setContent(this.table.getSchema());
                    schema = GeneralUtils.objectToString(ca.eval(fp));
                }
                if (this.table.getName().startsWith("=")) {
                    fp.setContent(this.table.getName());
                    name = GeneralUtils.objectToString(ca.eval(fp));
                }
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }

            // Assigned even after a failed evaluation, so the converted table can still hold raw
            // formula text.
            this.convertedTable = new Table(schema, name);
        }
    }

    /**
     * 写进去。
     *
     * @param table 表
     */
    public void setTable(Table table) {
        this.table = table;
    }

    /**
     * 新建字段
     *
     * @param columnConfig 字段
     */
    public void addColumnConfig(ColumnConfig columnConfig) {
        // Appending sets the config's column position, which all later value arrays follow.
        this.columnConfigList.add(columnConfig);
    }


    public int getColumnConfigCount() {
        return columnConfigList.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getColumnConfigCount() - 1.
     */
    public ColumnConfig getColumnConfig(int index) {
        return (ColumnConfig) this.columnConfigList.get(index);
    }

    public void clearColumnConfigs() {
        columnConfigList.clear();
    }


    /**
     * Jobs run in the order they are added.
     */
    public void addSubmitJob(NameSubmitJob nameSubmitJob) {
        this.submitJobList.add(nameSubmitJob);
    }


    public int getSubmitJobCount() {
        return this.submitJobList.size();
    }


    public NameSubmitJob getSubmitJob(int index) {
        return (NameSubmitJob) this.submitJobList.get(index);
    }


    public void clearSubmitJobs() {
        this.submitJobList.clear();
    }


    public Condition getCondition() {
        return this.condition;
    }


    public void setCondition(Condition c) {
        this.condition = c;
    }

    /**
     * dml 的执行情况
     *
     * @return 是否带update数据的(update语句)
     */
    public boolean isUpdateSelected() {
        return this.updateSelected;
    }

    /**
     * 设置updata的状态
     *
     * @param updateSelected update的状态
     */
    public void setUpdateSelected(boolean updateSelected) {
        this.updateSelected = updateSelected;
    }


    /**
     * Description: 可以被提取出的ColumnRow
     * For example: nv = '=A.value'
     *              A.value is the ColumnRow extracted here
     * @return 相关联的ColumnRow
     */
    public ColumnRow[] getRelatedColumnRows() {
        // With index -1 the ColumnRowGroup branch adds nothing, so grouped columns contribute no
        // cells here.
        return getRelatedColumnRows(-1);
    }


    /**
     * Description: 可以被提取出的ColumnRow
     * For example: nv = '=A.value'
     * @return 相关联的ColumnRow
     */
    public ColumnRow[] getRelatedColumnRows(int idx) {
        // A set removes cells referenced by more than one column. Its iteration order is not
        // fixed, so the returned array has no guaranteed order.
        Set relatedColumnRowSet = new HashSet();
        for (int ci = 0, clen = getColumnConfigCount(); ci < clen; ci++) {
            ColumnConfig column = getColumnConfig(ci);
            Object columnValue = column.getColumnValue();
            if (columnValue instanceof ColumnRowGroup) {
                ColumnRowGroup cg = (ColumnRowGroup) columnValue;
                // Only the cell at the requested group index is taken. For a group of size 3 and
                // idx 1 that is the second cell; idx 3 or -1 adds nothing.
                if (idx >= 0 && idx < cg.getSize()) {
                    relatedColumnRowSet.add(cg.getColumnRow(idx));
                }
            } else if (columnValue instanceof ColumnRowRelated) {
                relatedColumnRowSet.addAll(Arrays.asList(((ColumnRowRelated) columnValue).getRelatedColumnRows()));
            } else if (columnValue instanceof String) {
                // Only strings starting with "=" are parsed for cell references. Plain strings are
                // literals and contribute no cells.
                if (((String) columnValue).startsWith("=")) {
                    try {
                        relatedColumnRowSet.addAll(Arrays.asList(CalculatorUtils.relatedColumnRowArray((String) columnValue)));
                    } catch (ANTLRException e) {
                        FRLogger.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
        return (ColumnRow[]) relatedColumnRowSet.toArray(new ColumnRow[0]);
    }

    /**
     * True as soon as any column's value is a ColumnRowGroup; the check is repeated on every call.
     */
    private boolean isColumnRowGroup() {
        int len = getColumnConfigCount();
        for (int i = 0; i < len; i ++) {
            Object columnValue = getColumnConfig(i).getColumnValue();
            if (columnValue instanceof ColumnRowGroup) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the size of the first group in column order; the sizes of later groups are not
     * consulted. Returns 0 when no group exists.
     */
    private int getColumnRowGroupSize() {
        int len = getColumnConfigCount();
        for (int i = 0; i < len; i ++) {
            Object columnValue = getColumnConfig(i).getColumnValue();
            if (columnValue instanceof ColumnRowGroup) {
                return ((ColumnRowGroup)columnValue).getSize();
            }
        }
        return 0;
    }



    /**
     * 执行
     *
     * @param conn 连接
     */
    public void execute(Connection conn, Calculator ca) throws Exception {
        // Registering the config under DMLConfig.class lets code run through the calculator find
        // it during extraction. The finally block closes statements and removes the attribute even
        // when extraction throws.
        ExtractionSubmitter submit = new ExtractionSubmitter(conn);
        ca.setAttribute(DMLConfig.class, this);
        try {
            extractGroup(submit, ca);
        } finally {
            closeStatement(conn);
            ca.removeAttribute(DMLConfig.class);
        }
    }

    /**
     * 操作得到结果
     *
     * @param conn 连接
     * @return dml操作返回的结果
     */
    public DBFeedback executeAndFeedback(Connection conn, Calculator ca) throws Exception {
        // The submitter gets a DBFeedback that collects each submitted row's name-to-value map, so
        // the caller can read what was written.
        ExtractionSubmitter submit = new ExtractionSubmitter(conn, new DBFeedback());
        ca.setAttribute(DMLConfig.class, this);
        try {
            extractGroup(submit, ca);
        } finally {
            closeStatement(conn);
            ca.removeAttribute(DMLConfig.class);
        }
        return submit.getFeedback();
    }


    /**
     * The base location is the calculator's ColumnRow attribute and may be null when none was set.
     */
    private void extractGroup(ExtractionSubmitter submit, Calculator ca) throws Exception {
        //cr数组分组提取
        if (isColumnRowGroup()) {
            int cnt = getColumnRowGroupSize();
            for (int i = 0; i < cnt; i ++) {
                extract(ca, getRelatedColumnRows(i), (ColumnRow) ca.getAttribute(ColumnRow.class), submit, i);
            }
        } else {
            extract(ca, getRelatedColumnRows(), (ColumnRow) ca.getAttribute(ColumnRow.class), submit, -1);
        }
    }

    /**
     * An attached DMLReport drives the action itself and returns how many times it did so. With no
     * report, or a count of zero or less, the action runs exactly once with index 0.
     */
    private static void extract(Calculator ca, ColumnRow[] crArray, ColumnRow baseLocation, DBWritable.Action action, int groupIdx) throws Exception {
        int times = 0;
        DMLReport currentReport = (DMLReport) ca.getAttribute(DMLReport.class);
        if (currentReport != null) {
            times = currentReport.setCurrentColumnRow(crArray, baseLocation, ca, action, groupIdx);
        }

        if (times <= 0) {
            action.run(0, ca, groupIdx);
        }
    }


    /**
     * Created once per execute call. It holds the connection and, for executeAndFeedback, the
     * feedback collector; DMLReport or extract calls back into run for each row position.
     */
    class ExtractionSubmitter implements DBWritable.Action {
        DBFeedback feedback;
        Connection conn;

        ExtractionSubmitter(Connection conn) {
            this(conn, null);
        }
        ExtractionSubmitter(Connection conn, DBFeedback feedback) {
            this.conn = conn;
            this.feedback = feedback;
        }

        public DBFeedback getFeedback() {
            return this.feedback;
        }

        private PreparedStatement insertedPreparedStatement = null;

        /**
         * The statement is created on the first call and then reused by this submitter.
         */
        PreparedStatement getInsertedPreparedStatement() throws SQLException {
            if (insertedPreparedStatement == null) {
                insertedPreparedStatement = createInsertedPreparedStatement(conn);
            }
            return insertedPreparedStatement;
        }


        //try to create.
        private PreparedStatement createInsertedPreparedStatement(Connection conn) throws SQLException {
            // One placeholder per column config, in config order. For columns A and B the
            // statement reads INSERT INTO <table> (A,B) VALUES (?,?), with names and table
            // formatted by the dialect.
            IntList columnIndicesNeedValueApplied = new IntList();
            List sqlNameList = new ArrayList();
            List sqlValueList = new ArrayList();
            Dialect dialect = getDialect(conn);
            for (int ci = 0, clen = getColumnConfigCount(); ci < clen; ci++) {
                //名字都拿进来
                sqlNameList.add(dialect.column2SQL(getColumnConfig(ci).getColumnName()));
                sqlValueList.add("?");
                columnIndicesNeedValueApplied.add(ci);
            }

            // With no column configs there is nothing to insert, so null is returned instead of a
            // statement.
            if (sqlValueList.isEmpty()) {
                return null;
            }

            // The table name comes from getTable(), which evaluates table formulas with a new
            // calculator.
            String insertSQL = "INSERT INTO " + getTable().toStatementSQLString(dialect) + " (" + StableUtils.join(sqlNameList, ",") + ")" + " VALUES (" + StableUtils.join(sqlValueList, ",") + ")";

            PreparedStatement pstmt = conn.prepareStatement(insertSQL.toString());


            return pstmt;
        }


        public void close() throws SQLException {
            if (insertedPreparedStatement != null) {
                insertedPreparedStatement.close();
            }
        }

        /**
         * Handles one row position: evaluates all column values, which may expand into several
         * value rows, and for each row that has a non-null value and passes the condition, submits
         * it and then runs the follow-up jobs.
         */
        public void run(int index, Calculator ca, int groupIdx) throws Exception {

            Map kvMap = null;
            // The name-to-value map is built only when something reads it, the feedback or the
            // submit jobs; otherwise dmlSubmit gets null.
            if (feedback != null || getSubmitJobCount() > 0) {
                kvMap = new HashMap();
            }
            DMLColumnValues[] columnValues4Execute = rebuildDMLConfig(ca, groupIdx);
            for (int di = 0, length = columnValues4Execute.length; di < length; di++) {
                Object[] columnValues = columnValues4Execute[di].toArray();
                // Primitive.NULL counts as null here, so a row whose values are all null or
                // Primitive.NULL is skipped along with its feedback and jobs.
                if (!isAllNull(columnValues)) {//全部都为null 的时候依然不提交。
                    if (passCondition(columnValues, ca)) {//通过条件过滤
                        if (kvMap != null) {
                            // The map is filled before dmlSubmit so the subclass can read the row
                            // by column name. A column name used twice keeps only the later
                            // column's value.
                            for (int i = 0, len = getColumnConfigCount(); i < len; i ++) {
                                kvMap.put(getColumnConfig(i).getColumnName(), columnValues[i]);
                            }
                        }

                        dmlSubmit(conn, ca, columnValues, kvMap);

                        //isIgnoreUpdate为真时不执行提交任务
                        boolean isDoSubmitJob = isIgnoreUpdate(ca);

                        // Feedback is recorded for every submitted row, whether or not the jobs
                        // are skipped.
                        if(feedback != null) {
                            feedback.addFeedbackMap(kvMap);
                        }

                        if (!isDoSubmitJob) {
                            //调用任务
                            ParameterMapNameSpace ns = ParameterMapNameSpace.create(kvMap);
                            ca.pushNameSpace(ns);
                            //屏蔽特殊属性，任务执行完后再恢复
                            String pTag = "es_process_tag";
                            // The es_process_tag attribute is hidden from the jobs and put back
                            // afterwards; when it was absent it stays absent.
                            Object pp = ca.getAttribute(pTag);
                            ca.removeAttribute(pTag);

                            for (int i = 0, len = getSubmitJobCount(); i < len; i ++) {
                                SubmitJob job = getSubmitJob(i).getSubmitJob();
                                job.doJob(ca);
                                // Feedback from nested DMLConfigJob jobs is merged into this run's
                                // feedback, so the caller sees writes from chained configs too.
                                if (job instanceof DMLConfigJob && feedback != null) {
                                    feedback.addFeedback(((DMLConfigJob)job).getFeedback());
                                }
                            }

                            if (pp != null) {
                                ca.setAttribute(pTag, pp);
                            }

                            ca.removeNameSpace(ns);
                        }
                    }
                }
            }
        }

        /**
         * Reports to the calling DBWritable.Action code that this action is not dynamic.
         */
        public boolean isDynamic() {
            return false;
        }

        /**
         * An empty array counts as all null, so a config with no columns never submits.
         */
        private boolean isAllNull(Object[] array) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null && array[i] != Primitive.NULL) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Wraps the single row in a one-row data model named after the column configs. The
         * condition is evaluated against row 0. Without a condition the row passes; otherwise it
         * passes only when exactly one row index comes back.
         */
        private boolean passCondition(Object[] columnValues, Calculator ca) {
            if (condition != null) {
                Condition condition = DMLConfig.this.condition;
                List data = new ArrayList();
                data.add(columnValues);
                // Column names come from the configs, so the condition refers to columns by their
                // configured names, and value i lines up with name i.
                String[] columnNames = new String[columnConfigList.size()];
                for (int i = 0; i < columnConfigList.size(); i++) {
                    columnNames[i] = ((ColumnConfig) columnConfigList.get(i)).getColumnName();
                }
                DataModel resultSet = new SimpleDataModel(data, columnNames);

                int[] ps = condition.evalTableData(resultSet, new int[]{0}, 0, ca);
                if (ps != null && ps.length == 1) {
                    return true;
                }
            }
            return condition == null;
        }
    }

    /**
     * A read-only data model over a list of Object[] rows, used here to give the condition a
     * single row to test. The column count comes from the first row's length.
     */
    public class SimpleDataModel implements DataModel {
        List row_list = new ArrayList();
        String[] columnNames;

        public SimpleDataModel(List row_list, String[] columnNames) {
            this.row_list = row_list;
            this.columnNames = columnNames;
        }

        public int getColumnCount() throws TableDataException {
            if (!row_list.isEmpty()) {
                return ((Object[]) row_list.get(0)).length;
            }
            return 0;

        }

        public String getColumnName(int columnIndex) throws TableDataException {

            // An out-of-range column index gives an empty name, not an exception.
            return (columnNames != null && columnNames.length > columnIndex) ? columnNames[columnIndex] : "";

        }

        /**
         * The index is not checked: the answer is true for any rowIndex whenever at least one row
         * exists.
         */
        public boolean hasRow(int rowIndex) throws TableDataException {
            return !row_list.isEmpty();
        }

        public int getRowCount() throws TableDataException {
            return row_list.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            if (row_list != null && row_list.size() > rowIndex) {
                Object[] obj = ((Object[]) row_list.get(rowIndex));
                if (obj.length > columnIndex) {
                    return obj[columnIndex];
                }
            }

            // An out-of-range cell gives a new Object rather than null or an exception.
            return new Object();
        }

        /**
         * Holds no external resources, so there is nothing to free.
         */
        public void release() throws Exception {
        }

    }


    /**
     * 重新生成DMLConfig
     * @param ca 计算器
     * @param groupIdx 分组序号，-1表示不分组
     * @return 待执行的各组列值
     */
    private DMLColumnValues[] rebuildDMLConfig(Calculator ca, int groupIdx) throws CloneNotSupportedException {
        // Each config's value is evaluated into values2Column at the config's own index; the
        // expansion then turns array values into one or more value rows.
        Object[] values2Column = new Object[getColumnConfigCount()];
        for (int i = 0, len = getColumnConfigCount(); i < len; i ++) {
            ColumnConfig cc = getColumnConfig(i);
            values2Column[i] = calculateColumnValue2DML(cc.getColumnValue(), ca, groupIdx);
        }
        DMLColumnValues[] retArray = extractByValues2Column(values2Column);

        return retArray;
    }

    /**
     * Dispatches on the configured value's type: parameters, formulas and widget names are
     * evaluated by name or content, cells are resolved. Any other value, such as a plain string,
     * is passed through. An evaluation error is logged and the column gets null, which counts
     * toward the all-null check.
     */
    private Object calculateColumnValue2DML(Object value, Calculator ca, int groupIdx) {

        if (value instanceof Parameter) {
            try {
                value = ca.evalValue(((Parameter) value).getName());
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return null;
            }
        } else if (value instanceof ColumnRow) {
            value = ca.resolveVariable(value);
        } else if(value instanceof ColumnRowGroup) {
            // Only reached while extractGroup is iterating group indices, since a group in any
            // column switches execution to the indexed path.
            value = ca.resolveVariable(((ColumnRowGroup)value).getColumnRow(groupIdx));
        } else if (value instanceof FormulaProvider) {
            try {
                value = ca.evalValue(((FormulaProvider) value).getContent());
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return null;
            }
        } else if (value instanceof WidgetName) {
            try {
                value = ca.evalValue(((WidgetName) value).getName());
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return null;
            }
        }

        //如果配置了新字符集，则处理为需要的字符集.
        if (value instanceof String && ca.resolveVariable("$$_NEWCHAR") != null && ca.resolveVariable("$$_ORIGINALCHAR") != null) {
            try{
                return new String(((String) value).getBytes((String) ca.resolveVariable("$$_NEWCHAR")), (String) ca.resolveVariable("$$_ORIGINALCHAR"));
            } catch (UnsupportedEncodingException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return value;
            }
        }

        return value;
    }

    /**
     * The primary column is the first whose value is a non-empty FArray that starts with an
     * Attachment; -1 means there is none.
     */
    private int getPrimaryIndex(Object[] values2Column) {
        for (int i = 0; i < values2Column.length; i ++) {
            Object o = values2Column[i];
            if (isAttachmentGroup(o)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isAttachmentGroup(Object o) {
        return o instanceof FArray && ((FArray) o).length() > 0
                &&((FArray) o).elementAt(0) instanceof Attachment;
    }

    /**
     * Without a primary column, array values expand into every combination. For [a,b], x, [1,2]
     * the rows are (a,x,1), (a,x,2), (b,x,1), (b,x,2). With a primary attachment array, each of
     * its elements gives exactly one row.
     */
    public DMLColumnValues[] extractByValues2Column(Object[] values2Column) throws CloneNotSupportedException {
        int index = getPrimaryIndex(values2Column);
        List retList = new ArrayList();
        if (index == -1) {
            DMLColumnValues underConfing = new DMLColumnValues();
            retList.add(underConfing);
            addDMLConfig2List(underConfing, 0, values2Column, retList);
        } else {
            addDMLConfig2ListWithPrimary(retList, values2Column, index);
        }

        return (DMLColumnValues[])retList.toArray(new DMLColumnValues[retList.size()]);
    }

    private void addDMLConfig2ListWithPrimary(List retList, Object[] values2Column, int index)
            throws CloneNotSupportedException {
        // The row count equals the primary array's length; other columns are filled position by
        // position.
        FArray currentValue = (FArray)values2Column[index];
        for (int fi = 0; fi < currentValue.length(); fi ++) {
            DMLColumnValues currentUnderConfiging = new DMLColumnValues();
            retList.add(currentUnderConfiging);
            setDMLConfigValues(currentUnderConfiging, 0, values2Column, index, fi);
        }
    }


    /**
     * Fills one column per recursive call, with position fi of every array column. An array
     * shorter than the primary repeats its last element: with 3 attachments and [p,q], rows get p,
     * q, q. An empty array gives "".
     */
    private void setDMLConfigValues(DMLColumnValues underConfiging, int currentColumnIndex, Object[] values2Column, int primaryIndex, int fi)
            throws CloneNotSupportedException {
        //最终退出条件
        if (currentColumnIndex >= values2Column.length) {
            return;
        }
        FArray primaryValue = (FArray) values2Column[primaryIndex];
        Object currentValue = values2Column[currentColumnIndex];
        if (currentValue instanceof FArray) {
            int len = ((FArray)currentValue).length();
            currentValue = len == 0 ? "" : ((FArray) currentValue).elementAt(fi < len ? fi : len - 1);
        }
        underConfiging.set(currentColumnIndex, currentValue);
        currentColumnIndex ++;
        setDMLConfigValues(underConfiging, currentColumnIndex, values2Column, primaryIndex, fi);
    }

    /**
     * Each array element either reuses the current row (the first element) or clones it (later
     * elements). Every branch then recurses over the remaining columns, which produces the
     * cartesian product.
     */
    private void addDMLConfig2List(DMLColumnValues underConfiging, int currentColumnIndex, Object[] values2Column, List retList)
        throws CloneNotSupportedException {
        //最终退出条件
        if (currentColumnIndex >= values2Column.length) {
            return;
        }
        Object currentValue = values2Column[currentColumnIndex];
        if (currentValue instanceof FArray) {
            int flen = ((FArray) currentValue).length();
            // An empty array is given one "" element so it still yields a row. This changes the
            // evaluated FArray itself.
            if (flen == 0){
                ((FArray) currentValue).add("");
                flen ++;
            }
            for (int fi = 0; fi < flen; fi ++) {
                DMLColumnValues currentUnderConfiging = underConfiging;
                Object currentColumnValue = ((FArray) currentValue).elementAt(fi);
                if (fi > 0) {
                    // The clone copies the values already set for earlier columns. The copy is
                    // made through StableUtils.cloneObject, so setting later columns on one row
                    // does not change its siblings.
                    currentUnderConfiging = (DMLColumnValues)currentUnderConfiging.clone();
                    retList.add(currentUnderConfiging);
                }
                currentUnderConfiging.set(currentColumnIndex, currentColumnValue);

                addDMLConfig2List(currentUnderConfiging, currentColumnIndex + 1, values2Column, retList);
            }
        } else {
            underConfiging.set(currentColumnIndex, currentValue);
            addDMLConfig2List(underConfiging, currentColumnIndex + 1, values2Column, retList);
        }

    }

    /**
     * Performs the actual database write for one value row. Values are in column config order.
     * kvMap is null when there is no feedback and no submit jobs. run ignores the returned count.
     */
    protected abstract int dmlSubmit(Connection conn, Calculator ca, Object[] columnValues, Map kvMap) throws SQLException;

    /**
     * Returning true skips the submit jobs for the row just submitted. Feedback is still recorded.
     */
    protected abstract boolean isIgnoreUpdate(Calculator ca);




    /**
     * Value row indexed by column position. set grows the list with nulls, so columns may be
     * filled out of order.
     */
    public static class DMLColumnValues implements Serializable, Cloneable {

        private ArrayList values = new ArrayList();

        protected void set(int index, Object v) {
            while(index >= values.size()) {
                values.add(null);
            }
            // File values are stored as their byte content rather than the file object.
            if (v instanceof FRFile) {
                values.set(index, ((FRFile) v).getBytes());
            } else {
                values.set(index, v);
            }
        }

        public Object get(int index) {
            return values.get(index);
        }
        protected int size() {
            return values.size();
        }

        protected Object[] toArray() {
            return values.toArray();
        }

        /**
         * A deep copy: each value is cloned into a fresh list, so the clone and the original can
         * be set independently.
         */
        public Object clone() throws CloneNotSupportedException{
            DMLColumnValues cloned = (DMLColumnValues) super.clone();
            cloned.values = new ArrayList();
            for(int i = 0, len = size(); i < len; i ++) {
                cloned.set(i, StableUtils.cloneObject(get(i)));
            }
            return cloned;
        }
    }

    public void readXML(XMLableReader reader) {

        // The attribute event resets jobs and column configs before any child node is read, and
        // installs an empty ListCondition. The table and the update flag are not reset here.
        if (reader.isAttr()) {
            columnConfigList.clear();
            clearSubmitJobs();
            condition = new ListCondition();
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Table".equals(tagName)) {
                this.table = new Table();
                reader.readXMLObject(this.table);
            } else if ("ColumnConfig".equals(tagName)) {
                ColumnConfig cc = new ColumnConfig();
                reader.readXMLObject(cc);
                this.addColumnConfig(cc);

            } else if ("NameSubmitJob".equals(tagName)) {
                NameSubmitJob nsj = new NameSubmitJob();
                reader.readXMLObject(nsj);
                this.addSubmitJob(nsj);
            } else if ("SubmitJob".equals(tagName)) {
                //兼容旧的处理方式
                SubmitJob submitJob = DataXmlUtils.readSubmitJob(reader);
                if (submitJob != null) {
                    NameSubmitJob nsj = new NameSubmitJob();
                    nsj.setSubmitJob(submitJob);
                    this.addSubmitJob(nsj);
                }
            } else if ("Condition".equals(tagName)) {
                // Replaces the empty ListCondition set when the attributes were read.
                condition = DataCoreXmlUtils.readCondition(reader);
            } else if ("UpdateAttr".equals(tagName)) {
                updateSelected = reader.getAttrAsBoolean("updateStatus",false);
            }
        }
    }

    /**
     * Writes the table, column configs, jobs, condition and update flag in that order. A null
     * table or null column configs are skipped; the job list has no such check.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (table != null) {
            table.writeXML(writer);
        }
        //添加各种ColumnConfig
        for (int i = 0, len = getColumnConfigCount(); i < len; i ++) {
            ColumnConfig cc = getColumnConfig(i);
            if (cc != null) {
                cc.writeXML(writer);
            }
        }
        //任务配置
        for (int i = 0, len = getSubmitJobCount(); i < len; i ++) {
            getSubmitJob(i).writeXML(writer);
        }

        if (condition != null) {
            DataCoreXmlUtils.writeXMLCondition(writer, condition);
        }

        if (updateSelected) {
            // Only the true case is written, which pairs with the false default when reading.
            writer.startTAG("UpdateAttr").attr("updateStatus",updateSelected).end();
        }
    }


    /**
     * 根据主键字段生成where条件，字段类型从数据源反查。
     *
     * @param conn        连接
     * @param columnValues 各字段的值
     * @return where条件，没有主键字段时为null
     */
    protected Where generateWhere(Connection conn, Object[] columnValues) {
        // Every column marked as key adds a term whose value is taken from columnValues at the
        // same index. With no key columns the result is null.
        Where where = null;
        for (int j = 0; j < getColumnConfigCount(); j++) {
            ColumnConfig columnConfig = getColumnConfig(j);
            if (columnConfig.isKey()) {
                if (where == null) {
                    where = new Where();
                }
                String keyColumnName = columnConfig.getColumnName();
                // The type comes from the cached column metadata and is 0 when the column cannot
                // be found.
                int keyColumnType = getColumnType(keyColumnName, conn);
                where.addColumn(keyColumnName, keyColumnType, 0, columnValues[j]);
            }
        }
        return where;
    }


    /**
     * 获得字段的类型
     *
     * @param columnName 字段名
     * @param conn       连接
     * @return 类型
     */
    protected int getColumnType(String columnName, Connection conn) {
        // Names are matched ignoring case. 0 is returned when no column matches or the metadata
        // could not be fetched.
        checkColumnTypes(conn);
        for (int i = 0; i < columnInformations.length; i++) {
            if (columnName.equalsIgnoreCase(columnInformations[i].getColumnName())) {
                return columnInformations[i].getColumnType();
            }
        }
        return 0;
    }

    /**
     * 检测字段类型
     *
     * @param conn 连接
     */
    private void checkColumnTypes(Connection conn) {
        // The query is built from the stored table, whose schema and name are not
        // formula-evaluated here. The metadata is fetched once per instance.
        if (columnInformations == null) {
            String query = DataCoreUtils.createSelectSQL(this.table, this.getDialect(conn));
            try {
                columnInformations = DBUtils.checkInColumnInformation(conn, query);
            } catch (Exception e) {
                //获取字段类型错误.
                //不抛出异常
                FRLogger.getLogger().error(e.getMessage());

                // An empty array caches the failure so the query is not retried, and later lookups
                // return 0.
                columnInformations = new ColumnInformation[0];
            }
        }
    }

    /**
     * Used by toString to project column configs onto their names and their configured values.
     */
    private static Mapper toName = new Mapper() {
        public Object map(int index, Object o, List l) {
            return ((ColumnConfig) o).getColumnName();
        }
    };
    private static Mapper toValue = new Mapper() {
        public Object map(int index, Object o, List l) {
            return ((ColumnConfig) o).getColumnValue();
        }
    };

    /**
     * 关闭语句
     *
     * @param conn 数据库链接
     */
    protected void closeStatement(Connection conn) throws SQLException {

    }

    /**
     * 字段名与字段值的描述
     *
     * @return String
     */
    public String toString() {
        // For columns A and B this gives "(A, B) values(v1, v2)", with the configured values in
        // string form, not evaluated results. An empty string means there are no columns.
        StringBuffer sbuf = new StringBuffer();
        int len = getColumnConfigCount();
        if (len > 0) {
            sbuf.append('(').append(StableUtils.join(StableUtils.map(columnConfigList, toName), ", ")).append(") values(").append(StableUtils.join(StableUtils.map(columnConfigList, toValue), ", ")).append(')');
        }
        return sbuf.toString();
    }

    /**
     * The table, column configs, jobs and condition are cloned deeply. Fields not handled below
     * keep the values copied by super.clone.
     */
    public Object clone() throws CloneNotSupportedException {
        DMLConfig cloned = (DMLConfig) super.clone();
        if (table != null) {
            cloned.table = (Table) table.clone();
        }

        if (columnConfigList != null) {
            cloned.columnConfigList = new ArrayList();
            for (int i = 0; i < getColumnConfigCount(); i ++) {
                cloned.addColumnConfig((ColumnConfig) getColumnConfig(i).clone());
            }
        }
        if (submitJobList != null) {
            cloned.submitJobList = new ArrayList();
            for (int i = 0; i < submitJobList.size(); i ++) {
                cloned.submitJobList.add((NameSubmitJob) getSubmitJob(i).clone());
            }
        }

        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }


    /**
     * The index refers to a column config position, which matches the position of the column's
     * value in the value arrays passed to dmlSubmit.
     */
    protected String getColumnName(int columnIndexInSQL) {
        return getColumnConfig(columnIndexInSQL).getColumnName();
    }
}
