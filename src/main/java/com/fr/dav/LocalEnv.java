/*
 * Implements the environment on a local working directory that must be named WEB-INF. Templates
 * sit under its reportlets folder, configuration XML under resources, and compiled user classes
 * under classes. Every file call joins its relative path onto the path field, so that field must
 * be set by the constructor or readXML before use. Database helpers open a JDBC connection, choose
 * a Dialect for it, query schemas, tables, views or procedures, then close it. writeResource
 * writes each config file to a .tmp sibling and renames it, one writer per file name at a time,
 * and compilerSourceCode runs the external javac over saved source.
 */
package com.fr.dav;

import com.fr.base.ConfigManager;
import com.fr.base.Env;
import com.fr.base.EnvException;
import com.fr.base.FRContext;
import com.fr.base.ModifiedTable;
import com.fr.base.ModuleContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.StoreProcedureParameter;
import com.fr.base.TableData;
import com.fr.base.Utils;
import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.file.WebXmlConfigManager;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.data.TableDataException;
import com.fr.plugin.ExtraClassManager;
import com.fr.script.Calculator;
import com.fr.stable.JavaCompileInfo;
import com.fr.stable.JavaSourceCode;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.DialectCreator;
import com.fr.stable.script.NameSpace;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.J2EEContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class LocalEnv implements Env {

    //测试数据库连接的超时时间(毫秒)
    public static final int TIMEOUT = 30000;

    /**
     * Absolute path of the WEB-INF directory; readXML overwrites it from the DIR element.
     */
    public String path;

    /**
     * Non-null exactly while remote-user checking is running; isNoRemoteUser reports on this
     * field.
     */
    private Timer userCheckTimer = null;
    private UserBaseEnv userBaseEnv = null;
    private String licName;

    public LocalEnv() {
    }

    public void registerUserEnv(UserBaseEnv env) {
        userBaseEnv = env;
    }

    /**
     * Calling it twice does nothing the second time, because an existing timer makes it return
     * early. The task first runs after 120000 ms and then every 120000 ms (two minutes). It reads
     * userBaseEnv on each tick, so an env registered after the timer starts is still checked.
     */
    public void startUserCheckTimer() {
        synchronized (this) {
            if (userCheckTimer != null) {
                return;
            }
            userCheckTimer = new Timer();
            userCheckTimer.schedule(new TimerTask() {

                public void run() {
                    if (userBaseEnv != null) {
                        userBaseEnv.checkUserConnectedTimeOut();
                    }
                }
            }, 120000, 120000);
        }
    }

    /**
     * Cancels the timer and clears the field so a later startUserCheckTimer can create a new one;
     * it locks this instance, as start does.
     */
    public void stopUserCheckTimer() {
        synchronized (this) {
            userCheckTimer.cancel();
            userCheckTimer = null;
        }
    }

    /**
     * True before the timer is started and again after it is stopped.
     */
    public boolean isNoRemoteUser() {
        return userCheckTimer == null;
    }

    @Override
    public ModifiedTable getDataSourceModifiedTables(String type) {
        // Only the exact type "CONNECTION" selects the connection table; any other value, null
        // included, returns the table-data table.
        if (ComparatorUtils.equals(type, "CONNECTION")) {
            return DatasourceManager.getInstance().getConnectionTotalModifiedtables();
        }
        return DatasourceManager.getInstance().getTableDataLocalModifyTable();
    }

    /**
     * Uses the same type split as the getter, passes the tag "local" to the manager, and returns
     * true on every path.
     */
    public boolean writeDataSourceModifiedTables(ModifiedTable modifiedTable, String type) {
        if (ComparatorUtils.equals(type, "CONNECTION")) {
            DatasourceManager.getInstance().updateSelfConnectionTotalModifiedTable(modifiedTable, "local");
        } else {
            DatasourceManager.getInstance().updateSelfTableDataTotalModifiedTable(modifiedTable, "local");
        }
        return true;
    }

    public LocalEnv(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * A null or empty licName falls back to a fixed default file name.
     */
    public String getLicName() {
        //环境中licName默认是空的
        return StringUtils.isEmpty(licName) ? "FineReport.lic" : licName;
    }

    public void setLicName(String licName) {
        this.licName = licName;
    }

    public String getEnvDescription() {
        return Inter.getLocText("Env-Local_Directory");
    }

    public void signIn() throws Exception {
        // Signing in here only validates the directory; no credentials are involved.
        checkValid();
    }

    /**
     * 检查当前目录是否符合WebRoot结构规范, 以WEB-INF目录为检查模式
     *
     * @throws EnvException
     */
    private void checkValid() throws EnvException {
        // The path must be an existing directory whose own last name segment is WEB-INF; for
        // example /srv/app/WebRoot fails the second check.
        File dir = new File(path);
        if (!dir.isDirectory()) {
            throw new EnvException(path + " is not a valid directory.");
        }
        if (!ComparatorUtils.equals(dir.getName(), "WEB-INF")) {
            throw new EnvException(Inter.getLocText("Env-Des1"));
        }
    }

    public boolean signOut() throws Exception {
        return true;
    }

    /**
     * The path is taken relative to the reportlets folder; a null path gives false instead of
     * resolving to the folder itself.
     */
    public boolean isTemplateExist(String path) throws Exception {
        // 模板位于工作目录下的reportlets中
        if (path == null) {
            return false;
        }
        return (new File(StableUtils.pathJoin(this.path, "reportlets", path))).exists();
    }

    /**
     * Does nothing, and fileLocked returns false for every path, so no lock is ever recorded.
     */
    public void unlockTemplate(String tplPath) throws Exception {
    }

    /**
     * An existing entry returns true even if it is a plain file and not a directory.
     */
    public boolean createFolder(String path) {
        File file = new File(StableUtils.pathJoin(this.path, path));

        if (file.exists()) {
            return true;
        }

        return StableUtils.mkdirs(file);
    }

    /**
     * 创建文件
     */
    public boolean createFile(String path) throws Exception {
        File file = new File(StableUtils.pathJoin(this.path, path));

        // The short-circuit means an existing file is left untouched and reported as created.
        return file.exists() || StableUtils.makesureFileExist(file);
    }

    /**
     * 当前环境下是否存在path
     */
    public boolean fileExists(String filepath) {
        return new File(StableUtils.pathJoin(this.path, filepath)).exists();
    }

    /**
     * 当前环境下，path文件是否被锁住
     */
    public boolean fileLocked(String filepath) throws Exception {
        return false;
    }

    /**
     * 根据path列出文件夹下的所有文件，如果path是文件则返回path的描述
     */
    public FileNode[] listFile(String path) {
        // Resolves under the working directory. listReportPathFile resolves under the current
        // environment's web report path instead.
        File file = new File(StableUtils.pathJoin(this.path, path));

        return listFile(file, path);
    }

    public FileNode[] listReportPathFile(String filePath) throws Exception {
        // Uses FRContext's current environment, which need not be this instance.
        File file = new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getWebReportPath(), filePath));
        return listFile(file, filePath);
    }

    /**
     * If the target is a file, the result is a single node carrying the path as given. Otherwise
     * there is one node per child, named by joining the relative path with the child's name.
     * listFiles returns null for a missing or unreadable directory, which yields an empty array.
     * Children keep File.listFiles order, which is unsorted.
     */
    private FileNode[] listFile(File file, String path) {
        List fileNodeList = new ArrayList();

        if (file.isFile()) {
            // The directory flag is false here because the entry is a file.
            fileNodeList.add(new FileNode(path, file.isDirectory()));
        } else {
            File[] files = file.listFiles();
            int len = files == null ? 0 : files.length;
            for (int i = 0; i < len; i++) {
                File t_file = files[i];

                fileNodeList.add(new FileNode(StableUtils.pathJoin(path,
                        t_file.getName()), t_file.isDirectory()));
            }

        }

        return (FileNode[]) (FileNode[]) fileNodeList.toArray(new FileNode[fileNodeList
                .size()]);
    }

    /**
     * 列出指定环境路径path下的cpt文件和文件夹
     */
    public FileNode[] listCpt(String path) {
        // Non-recursive: subfolders come back as folder nodes next to the cpt files.
        return listCpt(path, false);
    }

    /**
     * 列出指定环境路径path下的cpt文件，filterAccess为true时递归查找子文件夹
     */
    public FileNode[] listCpt(String path, boolean filterAccess) {
        List fileNodeList = new ArrayList();

        try {
            // A failure during the walk is logged, and the nodes gathered so far are still
            // returned.
            listAll(path, fileNodeList, filterAccess);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        return (FileNode[]) (FileNode[]) fileNodeList.toArray(new FileNode[fileNodeList
                .size()]);
    }

    /**
     * cpt files are always collected and other files skipped. When filterAccess is true, folders
     * are descended into rather than added, so the result holds only cpt files from the whole
     * tree. When it is false, folders are added as nodes without descending.
     */
    private void listAll(String path, List nodeList, boolean filterAccess)
            throws Exception {
        FileNode[] fns = listFile(path);

        for (int i = 0; i < fns.length; i++) {
            if (fns[i].isFileType("cpt")) {
                nodeList.add(fns[i]);
            } else if (fns[i].isDirectory()) {
                if (filterAccess) {
                    listAll(path + File.separator + fns[i].getName(), nodeList,
                            true);
                } else
                    nodeList.add(fns[i]);
            }
        }
    }

    /**
     * The test runs on a single worker thread and the caller waits at most TIMEOUT (30000 ms). A
     * timeout, an interrupt, or any exception from the test is logged and gives false.
     */
    public boolean testConnection(final Connection database) {
        if (database == null) {
            return false;
        }
        ExecutorService service = Executors.newSingleThreadExecutor();
        try {
            FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
                public String call() throws Exception {
                    database.testConnection();
                    return null;
                }
            });
            service.submit(task);
            // A failure inside the test arrives here wrapped in an ExecutionException, and an
            // overrun arrives as a TimeoutException.
            task.get(TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            FRContext.getLogger().errorWithServerLevel(e.getMessage(), e);
            return false;
        } finally {
            // shutdownNow interrupts the worker so a stalled attempt is asked to stop once the
            // wait ends.
            service.shutdownNow();
        }
        return true;
    }

    /**
     * 获取当前用户名
     */
    public String getUser() {
        // The local environment has no signed-in user, so this is always empty.
        return (String) "";
    }

    public String[] getTableSchema(Connection database) throws Exception {
        // A null connection definition yields null, not an empty array. Otherwise the connection
        // is closed in finally once the schemas are read.
        if (database == null)
            return null;
        java.sql.Connection conn = database.createConnection();
        if (conn == null)
            throw new Exception("Cannot connect to database!");

        Dialect dialect = DialectFactory.generateDialect(conn);
        try {
            return dialect.getSchemas(conn);
        } finally {
            DBUtils.closeConnection(conn);
        }

    }

    /**
     * 传入connection能列出表，存储过程，视图
     */
    public TableProcedure[] getTableProcedure(Connection database, String type,
                                              String schema) throws Exception {
        // type picks the query: TABLE and ALLTABLE call the dialect with false and true, VIEW
        // reads JDBC metadata, and PROCEDURE asks the dialect. Any other type returns null.
        TableProcedure[] return_value = null;
        ResultSet result = null;

        String catalog = null;
        java.sql.Connection connection = database.createConnection();
        if (connection == null)
            throw new Exception("Cannot connect to database!");

        Dialect dialect;
        // A plugin-supplied dialect takes priority. If creating it throws, the dialect is detected
        // from the live connection instead.
        DialectCreator creator = ExtraClassManager.getInstance()
                .getDialectCreator();
        if (creator != null) {
            try {
                dialect = (Dialect) creator.generate(database).newInstance();
            } catch (Exception e) {
                dialect = DialectFactory.generateDialect(connection);
            }
        } else {
            dialect = DialectFactory.generateDialect(connection);
        }


        // The catalog is looked up only when a schema is given; a null catalog tells JDBC not to
        // narrow by catalog.
        if (schema != null)
            catalog = connection.getCatalog();

        if (ComparatorUtils.equals(type, "TABLE")) {
            return_value = dialect.getTableProcedure(connection, schema, false);
        } else if (ComparatorUtils
                .equals(type, "VIEW")) {
            return_value = getViewTableList(connection, result, catalog, schema, dialect);
        } else if (ComparatorUtils.equals(type, "PROCEDURE")) {
            return_value = dialect.getProcedureList(connection, result, catalog, schema);
        } else if (ComparatorUtils.equals(type, "ALLTABLE")) {
            return_value = dialect.getTableProcedure(connection, schema, true);
        }
        if (connection != null) {
            connection.close();
        }
        return return_value;
    }

    /**
     * The result argument is only a holder and is overwritten. Views are listed with name pattern
     * "%" and type VIEW. JDBC columns 2, 3 and 4 are TABLE_SCHEM, TABLE_NAME and TABLE_TYPE. An
     * SQLException is logged and the views read so far are returned.
     */
    private TableProcedure[] getViewTableList(java.sql.Connection connection,
                                              ResultSet result, String catalog, String schema,
                                              Dialect dialect) {
        List<TableProcedure> viewTableList = new ArrayList<TableProcedure>();
        try {

            DatabaseMetaData databaseMetaData = connection.getMetaData();
            final String[] tableTypeArray = new String[]{"VIEW"};
            try {
                result = databaseMetaData.getTables(catalog, schema,
                        "%", tableTypeArray);
            } catch (SQLException exp) {
                result = databaseMetaData.getTables(catalog, schema,
                        "%", tableTypeArray);
            }

            while (result.next()) {
                viewTableList.add(new TableProcedure(result.getString(2),
                        result.getString(3), result.getString(4), dialect));
            }
            result.close();
        } catch (SQLException e) {
            FRContext.getLogger().errorWithServerLevel(e.getMessage(), e);
        }
        return viewTableList.toArray(new TableProcedure[viewTableList.size()]);
    }

    /**
     * Returns one TableProcedure array per schema, in input order, with null lookups replaced by
     * empty arrays. The same arrays, keyed by schema (a null key when schemas is empty), go into
     * the DataCoreUtils procedure cache. The catalog is fetched when the first non-null schema
     * appears and is kept for later entries.
     */
    public List getProcedures(
            Connection datasource, String[] schemas, boolean isOracle, boolean isOracleSysSpace) throws Exception {
        HashMap schemaTableProcedureMap = new HashMap();
        List sqlTableObjs = new ArrayList();
        java.sql.Connection connection = datasource.createConnection();
        TableProcedure[] sqlTableObj = null;
        String catalog = null;

        DatabaseMetaData databaseMetaData = connection.getMetaData();
        int len = schemas.length;
        // An empty schemas array still produces one lookup, done with a null schema.
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                String schema = schemas[i];

                if (schema != null)
                    catalog = connection.getCatalog();
                if (isOracle && !isOracleSysSpace) {
                    Dialect dialect;
                    dialect = DialectFactory.generateDialect(connection);
                    // Precondition: isOracle may be true only when the connection yields an
                    // OracleDialect, or this cast fails.
                    sqlTableObj = ((OracleDialect) dialect).getProcedureList(connection, null, null, schema);
                } else {
                    // 取存储过程
                    sqlTableObj = DataCoreUtils.getTableProcedureOfStoreProcedure(
                            databaseMetaData, catalog, schema, isOracle);
                }
                if (sqlTableObj == null) {
                    sqlTableObj = new TableProcedure[0];
                }
                schemaTableProcedureMap.put(schema, sqlTableObj);
                sqlTableObjs.add(sqlTableObj);
            }
        } else {
            sqlTableObj = DataCoreUtils.getTableProcedureOfStoreProcedure(
                    databaseMetaData, catalog, null, isOracle);
            if (sqlTableObj == null) {
                sqlTableObj = new TableProcedure[0];
            }
            schemaTableProcedureMap.put(null, sqlTableObj);
            sqlTableObjs.add(sqlTableObj);
        }
        // The connection is closed before the map is cached.
        connection.close();
        // 放到cache中。
        DataCoreUtils.putProcedureMap(datasource, schemaTableProcedureMap);
        return sqlTableObjs;
    }

    /**
     * 返回数据集的Parameter参数
     */
    public ParameterProvider[] getTableDataParameters(TableData tableData) {
        // A null tableData, or null parameters from it, gives an empty array, never null.
        ParameterProvider[] res = null;
        if (tableData != null) {
            res = tableData.getParameters(Calculator.createCalculator());
        }
        return res == null ? new ParameterProvider[0] : res;
    }

    /**
     * 返回存储过程的Parameter参数
     */
    public Parameter[] getStoreProcedureParameters(StoreProcedure storeProcedure)
            throws Exception {
        // Only IN parameters are returned.
        return storeProcedure.get_IN_Parameters();

    }

    public EmbeddedTableData previewTableData(Object p_tableData,
                                              Map parameterMap, int rowCount) throws TableDataException {
        // Passing end = -1 makes the range branch below fail its check, so rowCount reaches
        // embedify unchanged as start.
        return previewTableData(p_tableData, parameterMap, rowCount, -1,
                new String[0], new int[0]);
    }

    public EmbeddedTableData previewTableData(Object p_tableData,
                                              Map parameterMap, int start, int end, String[] cols, int[] colIdx)
            throws TableDataException {
        TableData data = null;
        EmbeddedTableData td = null;
        try {
            // Working on a clone keeps the setQuery rewrite below from changing the caller's table
            // data. If cloning fails, a dialog is shown, the error is logged, and data stays null.
            data = (TableData) ((TableData) p_tableData).clone();
        } catch (CloneNotSupportedException e) {
            JOptionPane.showMessageDialog(null, e.getMessage());
            FRContext.getLogger().error(e.getMessage(), e);
        }
        Calculator cal = Calculator.createCalculator();
        // Exposes parameterMap entries to the calculator by name. The finally block removes them
        // again so the calculator does not keep this namespace.
        NameSpace ns = ParameterMapNameSpace.create(parameterMap);
        cal.pushNameSpace(ns);

        try {
            // rowCount starts as start. Example: start 0 and end 99 on a DBTableData rewrites the
            // query with the dialect's row-range SQL and sets rowCount to -1. Non-database data
            // gets rowCount 0.
            int rowCount = start;
            if (start >= 0 && end >= start && data instanceof DBTableData) {
                try {
                    DBTableData dbTB = (DBTableData) data;
                    // This connection is opened only to detect the dialect and is closed in
                    // finally before the query is rewritten.
                    java.sql.Connection con = dbTB.getDatabase()
                            .createConnection();
                    Dialect dialect;
                    try {
                        dialect = DialectFactory.generateDialect(con);
                    } finally {
                        DBUtils.closeConnection(con);
                    }
                    dbTB.setQuery(dialect.getRowRangeSql(dbTB.getQuery(), start,
                            end, cols));
                    rowCount = -1;
                } catch (Exception ex) {
                    // do nothing
                }
            }
            td = EmbeddedTableData.embedify(data, cal, rowCount);
        } catch (TableDataException e) {
            // The error is logged at WARNING and rethrown wrapped, so the caller still sees it.
            FRContext.getLogger().log(Level.WARNING, e.getMessage());
            throw new TableDataException(e.getMessage(), e);
        } finally {
            cal.removeNameSpace(ns);
        }
        // Never returns null; a null result becomes an empty EmbeddedTableData.
        return td == null ? new EmbeddedTableData() : td;
    }

    public void openContainerFolder(FileNode fn) {
        if (fn == null)
            return;

        // A null node is ignored, and the folder resolves from the node's env path under the
        // working directory.
        Utils.openWindowsFolder(StableUtils.pathJoin(path, fn.getEnvPath()));
    }

    public void readXML(XMLableReader reader) {
        // Only a DIR child sets path and other tags are ignored; writeXML emits the same element,
        // so the two round-trip.
        if (reader.isChildNode() && "DIR".equals(reader.getTagName())) {
            path = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DIR").textNode(path).end();
    }

    /**
     * 写临时文件
     */
    private void writeTempFile(XMLFileManagerProvider mgr, String tempName)
            throws Exception {
        // writeBean creates resources/tempName if needed and truncates any earlier temp content.
        OutputStream tempOut = writeBean(tempName, "resources");
        XMLTools.writeOutputStreamXML(mgr, tempOut);
        tempOut.flush();
        tempOut.close();
    }

    /**
     * 重命名为真实文件
     */
    private void renameTo(String mgrName, String tempName) throws Exception {
        // Both files sit in the resources folder; the temp file is moved onto the real name.
        File tempFile = new File(StableUtils.pathJoin(getPath(), "resources",
                tempName));
        File mgrFile = new File(StableUtils.pathJoin(getPath(), "resources",
                mgrName));

        Utils.renameTo(tempFile, mgrFile);
    }

    /**
     * Holds one lock object per temp file name, created on first use and kept afterwards.
     * writeResourceLock makes the check-then-put atomic so concurrent writers of one file get the
     * same object.
     */
    private ConcurrentHashMap<String, Object> fileLocks = new ConcurrentHashMap<String, Object>();
    private transient Object writeResourceLock = new Object();

    /**
     * 写资源

     * @return boolean 是否写成功

     * @throws Exception 写抛出异常
     */
    public final boolean writeResource(XMLFileManagerProvider mgr)
            throws Exception {
        // Example: a manager named config.xml is written to resources/config.xml.tmp and then
        // renamed onto resources/config.xml.
        String mgrName = mgr.fileName();
        String tempName = mgrName + ".tmp";
        Object fileLock;
        synchronized (writeResourceLock) {
            if (!fileLocks.containsKey(tempName)) {
                fileLocks.put(tempName, new Object());
            }
            fileLock = fileLocks.get(tempName);
        }
        // Writers of the same file run one at a time, while different files can be written in
        // parallel.
        synchronized (fileLock) {
            writeTempFile(mgr, tempName);
            renameTo(mgrName, tempName);
        }

        //如果是设计器配置文件就保存servletmapping
        if (mgr instanceof ConfigManager && StringUtils.isNotEmpty(path)) {
            // web.xml is read from the WEB-INF directory itself, and this step is skipped when
            // path is empty.
            File webXmlfile = new File(StableUtils.pathJoin(path, "web.xml"));
            WebXmlConfigManager webXmlConfigManager = new WebXmlConfigManager((ConfigManager) mgr, webXmlfile);
            webXmlConfigManager.saveServletMapping();
        }
        // Success is reported as true; every failure surfaces as an exception instead.
        return true;
    }

    /**
     * 从“resources”文件夹中读取文件
     */
    public InputStream readResource(String resourceName) throws Exception {
        return readBean(resourceName, "resources");
    }

    /**
     * 从指定目录读取文件
     */
    public InputStream readBean(String beanName, String dir2Find)
            throws Exception {
        File file = new File(StableUtils.pathJoin(getPath(), dir2Find, beanName));
        // A missing file returns null instead of throwing, so callers must check for null and
        // close any stream they get.
        if (!file.exists()) {
            return null;
        }
        return new FileInputStream(file);
    }

    /**
     * 向指定目录写文件
     */
    public OutputStream writeBean(String beanName, String dir2Find)
            throws Exception {
        File file = new File(StableUtils.pathJoin(getPath(), dir2Find, beanName));
        // Parent folders and the file are created first; FileOutputStream then truncates any
        // existing content.
        StableUtils.makesureFileExist(file);
        return new FileOutputStream(file);
    }

    /**
     * 获得select的列的名字
     */
    public String[] getColumns(String selectedName, String schema,
                               String tableName) throws Exception {
        java.sql.Connection conn = null;
        try {
            // The connection is resolved by its configured name, and the dialect is chosen by that
            // same name. The connection is closed in finally whether or not the column check
            // succeeds.
            conn = (new NameDatabaseConnection(selectedName)).createConnection();
            return DBUtils.checkInColumnNames(conn, DataCoreUtils.createSelectSQL(schema,
                    tableName, DialectFactory.getDialectByName(selectedName)));
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    public String getWebReportPath() {
        // Returns the parent of WEB-INF, the web application root; for example /srv/app/WEB-INF
        // gives /srv/app.
        return new java.io.File(getPath()).getParent();
    }

    /**
     * 获取存储过程的text
     *
     * @param connectionName，数据连接名称
     * @param databaseName，存储过程名称。
     * @return proceduretext, 存储过程的text,
     */
    public String getProcedureText(String connectionName, String databaseName)
            throws Exception {
        // The connection definition is looked up by name, and the JDBC connection is closed after
        // the text is read.
        Connection database = DatasourceManager.getInstance().getConnection(connectionName);
        java.sql.Connection conn = database.createConnection();

        Dialect dialect = DialectFactory.generateDialect(conn);
        String proceduretext = dialect.getStoreProcedureText(conn, databaseName);
        conn.close();

        return proceduretext;
    }

    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(String connectionname,
                                                                            String databaseName, String parameterDefaultValue) throws Exception {
        Connection database = DatasourceManager.getInstance().getConnection(connectionname);
        java.sql.Connection conn = database.createConnection();

        Dialect dialect = DialectFactory.generateDialect(conn);
        StoreProcedureParameter[] parameters = dialect.getStoreProcedureDeclarationParameters(conn,
                databaseName, parameterDefaultValue);
        conn.close();

        return parameters;
    }

    @Override
    public ProcedureDataModel[] previewProcedureDataModel(StoreProcedure p_storeProcedure, Map parameterMap,
                                                          int rowCount) {
        // A fresh calculator per call receives parameterMap entries by name before the procedure
        // builds its data models.
        Calculator cal = Calculator.createCalculator();
        NameSpace ns = ParameterMapNameSpace.create(parameterMap);
        cal.pushNameSpace(ns);
        return p_storeProcedure.creatDataModel(cal);
    }

    /**
     * AppServer的应用名
     */
    public String getAppName() {
        // Example: /srv/report.war/WEB-INF gives "report". isPackDeploy is always false here, so
        // only the JBoss 7 check sends the name to configuration.
        String webApplication = new File(getPath()).getParent();
        J2EEContainer j2eeContainer = null;

        if (!J2EEContainer.isJBoss7() || isPackDeploy()) {
            return new File(webApplication).getName().replaceAll(".war", "");
        } else {
            return ConfigManager.getInstance().getJbossWebappName();
        }
    }

    public boolean isOracle(Connection connection) throws Exception {
        // The dialect is detected on a live connection, which is then closed.
        java.sql.Connection cc = connection.createConnection();
        boolean isOracle = DialectFactory.generateDialect(cc) instanceof OracleDialect;
        DBUtils.closeConnection(cc);
        return isOracle;
    }

    /**
     * getSupportedTypes returns this same array instance on each call.
     */
    public static final String[] FILE_TYPE = new String[]{"cpt", "frm", "form", "cht", "chart", "xls", "xlsx"};

    public String[] getSupportedTypes() {
        return FILE_TYPE;
    }

    /**
     * 是否支持本地文件操作：刷新，在本地系统中打开等
     * <p/>
     * 本地环境下支持，远程环境下不支持
     *
     * @return 如果支持本地文件操作，返回true
     */
    public boolean isSupportLocalFileOperate() {
        return true;
    }

    /**
     * Every path is reported as allowed.
     */
    public boolean hasFileFolderAllowcation(String filePath) {
        return true;
    }

    /**
     * 支持根目录
     */
    public boolean isRoot() {
        return true;
    }

    public boolean deleteFile(String filePath) {
        // The path is relative to the working directory.
        return StableUtils.deleteFile(new File(StableUtils.pathJoin(path, filePath)));
    }

    /**
     * 本地环境下无需测试服务器连接
     *
     * @return 操作成功
     */
    @Override
    public boolean testServerConnectionWithOutShowMessagePane() throws Exception {
        return true;
    }

    public boolean isPackDeploy() {
        return false;
    }

    public String getDesignerVersion() {
        return "HBB";
    }

    public InputStream getDataSourceInputStream(String filePath) throws Exception {
        // Resolved under the working directory; a missing file throws FileNotFoundException.
        return new FileInputStream(StableUtils.pathJoin(getPath(), filePath));
    }

    @Override
    public void printLogMessage() throws Exception {

    }

    public String getUserID() {
        return "";
    }

    public void removeNoPrivilegeConnection() {
    }

    /**
     * The FS module must be started before StableFactory can create the privilege provider. A
     * failure while reading roles is logged, and the roles added so far are returned.
     */
    public ArrayList getAllRole4Privilege(boolean isFs) {
        ArrayList rolelist = new ArrayList();
        ModuleContext.startModule("com.fr.fs.FSModule");
        FServicePrivilegeProvider fs = (FServicePrivilegeProvider) StableFactory.createNewObject("FServicePrivilege");
        try {
            String[] allRole = fs.getAllCompanyRole4Desinger();
            for (int i = 0; i < allRole.length; i++) {
                rolelist.add(allRole[i]);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return rolelist;
    }

    /**
     * The class's full name is the package plus "." plus the class name; for example package a.b
     * with class C gives a.b.C. msg carries the raw javac output.
     */
    public JavaCompileInfo compilerSourceCode(String sourceText) throws Exception {
        JavaSourceCode sourceCode = new JavaSourceCode(sourceText);
        String packageDir = sourceCode.getPackageDir();
        String className = sourceCode.getClassName();
        String packageName = sourceCode.getPackageName();
        String intactClassName = packageName + "." + className;
        String msg = compilerSourceCodeByJavac(className, packageDir, sourceText);

        return new JavaCompileInfo(msg, intactClassName);
    }

    //编译java源文件
    private String compilerSourceCodeByJavac(String className, String packageDir, String sourceText) {
        // If saving fails, a dialog is shown but compilation is still attempted.
        try {
            saveJavaText(className, packageDir, sourceText);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.getMessage());
        }

        //使用javac编译
        String classDir = new StringBuilder().append(this.getPath()).append("/").append("classes").toString();
        String classPath = getClassPath();
        String fileName = packageDir + "/" + className + ".java";

        String msg = invoke(classDir, "javac", "-classpath", classPath, "-d", classDir, "-source", "1.8", "-target", "1.8", "-encoding", "GBK", "-nowarn", fileName);

        //编译完删除java源文件
        this.deleteFile("classes/" + fileName);
        return msg;
    }

    /**
     * Synchronized, so one process runs per instance at a time. stderr is merged into stdout so
     * compiler errors are captured. Output is read to end of stream, decoded with
     * sun.jnu.encoding, and joined with the platform line separator. An IOException is logged and
     * the text read so far is returned.
     */
    public synchronized String invoke(String classDir, String... command) {
        ProcessBuilder pb = new ProcessBuilder(command);
        pb.directory(new File(classDir));
        pb.redirectErrorStream(true);
        StringBuilder msg = new StringBuilder();

        String encode = System.getProperty("sun.jnu.encoding");
        try {
            Process proc = pb.start();
            InputStream is = proc.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, encode));
            String tmp;
            while (null != (tmp = br.readLine())) {
                msg.append(tmp);
                msg.append(System.getProperty("line.separator"));
            }
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage());
        }

        return msg.toString();
    }

    /**
     * Builds "." followed by every entry in lib. The separator is ';' when os.name starts with win
     * or Win and ':' otherwise. For example, a.jar and b.jar on Linux give
     * .:/w/lib/a.jar:/w/lib/b.jar.
     */
    private String getClassPath() {
        String workDir = this.getPath();
        String jarPath = new StringBuilder().append(workDir).append("/").append("lib").append("/").toString();
        File jarFile = new File(jarPath);
        String[] jarNameList = jarFile.list();
        String classpath = ".";
        String OS = System.getProperty("os.name");
        if (OS.startsWith("win") || OS.startsWith("Win")) {
            for (int i = 0; i < jarNameList.length; i++) {
                classpath += ";" + jarPath + jarNameList[i];
            }
        } else {
            for (int i = 0; i < jarNameList.length; i++) {
                classpath += ":" + jarPath + jarNameList[i];
            }
        }
        return classpath;
    }

    private void saveJavaText(String className, String packageDir, String sourceText) throws Exception {

        // Writes through the current environment's writeBean into
        // classes/packageDir/className.java. The GBK bytes match javac's -encoding, and an
        // IOException is logged rather than rethrown.
        Env env = FRContext.getCurrentEnv();

        try {
            OutputStream out = env.writeBean(packageDir + "/" + className + ".java", "classes");
            out.write(sourceText.getBytes("GBK"));
            out.flush();
            out.close();
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }
}
