/*
 * Runs a database stored procedure and turns its output into named data models, each held in
 * memory or in a disk cache. creatDataModel either asks the shared cache provider for the models
 * or calls creatCacheableDataModel. That method runs prepareCall, which opens a connection, builds
 * the call string, binds and registers parameters and executes. It then runs creatDataModels,
 * which collects each returned result set and each output parameter into dataModelList and closes
 * the resources. The transient connection and statement fields carry state between these steps, so
 * the steps must run in that order under the instance lock. The procedure definition is read from
 * and written to XML.
 */
package com.fr.data.impl.storeproc;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.Oracle10gDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.ManagerFactory;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.performance.PerformanceManager;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 存储过程数据集。
 */
public final class StoreProcedure extends AbstractParameterTableData implements XMLable {

	/**
	 * Number of "]"-separated fields that make up one parameter in the old string format: name,
	 * type, schema and value, in that order.
	 */
	private static final int PARAMETER_PROPERTY_COUNT = 4;
	public static final String XML_TAG = "StoreProcedure";
    /**
     * getProcedureDataModel drops everything up to and including the first occurrence of this
     * separator, so "proc_Table1" is looked up as "Table1".
     */
    public static final String SPLIT = "_";

	/**
	 * Models from the last run, with returned result sets first and output parameters after them;
	 * prepareCall clears it and creatDataModels refills it.
	 */
	private List dataModelList = new ArrayList();
	//是否共享
	private boolean share = false;
	//最大缓存行数
	private int maxMemRowCount = -1;
	/**
	 * 存储过程名
	 */
	private String query;

	/**
	 * 参数. 
	 */
	private StoreProcedureParameter[] parameters = new StoreProcedureParameter[0];

	//结果集名称
	private ArrayList resultNames;

	/**
	 * 连接
	 */
	private transient Connection connection;

	/**
	 * SQL操作
	 */
	private transient CallableStatement statement;

	/**
	 * 数据库连接对象. 
	 */
	private com.fr.data.impl.Connection database;

	/**
	 * 是否在计算
	 **/
	private boolean isCalculating;

	/**
	 * 是否为第一次展开
	 */
	private boolean isFirstExpand = true;

	/**
	 * 用来做内存检测的跳过记录数
	 */
	private static final int MAX_IGNORE_COUNT = 100;

	private static final long serialVersionUID = 1L;

	public StoreProcedure() {
		resultNames = new ArrayList();
	}

	/**
	 * The result has one entry per input, ordered by name under a Chinese-locale collator; for
	 * example, names "b","a" give [a-param, b-param]. Each sorted name is matched back by a linear
	 * scan that takes the first parameter with that name, so with duplicate names the first match
	 * fills both slots.
	 */
	public static StoreProcedureParameter[] getSortPara(
			StoreProcedureParameter[] parameters) {
		int size = parameters.length;
		StoreProcedureParameter[] para = new StoreProcedureParameter[size];
		String[] names = new String[size];
		for (int i = 0; i < size; i++) {
			names[i] = parameters[i].getName();
		}
		Arrays.sort(names, Collator.getInstance(Locale.CHINA));
		for (int i = 0; i < size; i++) {
			String name = names[i];
			for (int j = 0; j < size; j++) {
				if (ComparatorUtils.equals(name, parameters[j].getName())) {
					para[i] = parameters[j];
					break;
				}
			}
		}
		return para;
	}

	public void setCalculating(boolean flag) {
		this.isCalculating = flag;
	}

	public boolean isCalculating() {
		return this.isCalculating;
	}

	/**
	 * Goes through getProcedureDataModel, so the procedure runs, or the shared cache is consulted,
	 * on every call; returns an empty array when no model exists.
	 */
	public String[] getStoreProcedureColumnNames(Calculator calculator,
			String dataModelName) {
		ProcedureDataModel procedureDataModel = getProcedureDataModel(
				calculator, dataModelName);
		if (procedureDataModel != null) {
			return procedureDataModel.getColumnName();
		} else {
			return ArrayUtils.EMPTY_STRING_ARRAY;
		}
	}

	public ArrayList getResultNames() {
		return this.resultNames;
	}

	public ProcedureDataModel getProcedureDataModel(Calculator calculator,
			String name) {
		// With no "_" present, indexOf gives -1 and the substring starts at 0, so the whole name
		// is kept.
		name = name.substring(name.indexOf(SPLIT) + 1);
		// This runs the procedure, or reads the shared cache, each time a model is looked up by
		// name.
		ProcedureDataModel[] procedureDatas = creatDataModel(calculator);
        int len = procedureDatas.length;
        for (int i = 0; i < len; i++) {
            if (ComparatorUtils.equals(name, procedureDatas[i].getName())) {
                return procedureDatas[i];
            }
        }
        // 找不到同名的datamodel时，默认返回第一个
		return len > 0 ? procedureDatas[0] : null;
	}

	/**
	 * Counts the models held from the last run without executing anything.
	 */
	public int getDataModelSize() {
		return dataModelList.size();
	}

	public void resetDataModelList() {
		dataModelList.clear();
	}

	/**
	 * Returns the models already held without running the procedure; the array is empty before the
	 * first run or after resetDataModelList.
	 */
	public ProcedureDataModel[] creatLazyDataModel() {
		return (ProcedureDataModel[]) dataModelList
				.toArray(new ProcedureDataModel[dataModelList.size()]);
	}

	/**
	 * When sharing is on, the cache provider receives the connection, procedure name, this object
	 * and the calculator; otherwise the procedure runs again on every call.
	 */
	public ProcedureDataModel[] creatDataModel(Calculator calculator) {
		if (isShareTableData()) {
			return (ProcedureDataModel[]) ManagerFactory
					.getCacheProvider().getProcedureDataModel(database, query,
							this, calculator);
		} else {
			return creatCacheableDataModel(calculator);
		}
	}

	public ProcedureDataModel[] creatCacheableDataModel(
			CalculatorProvider calculator) {
		// Holding the lock across both steps keeps another thread from replacing the connection or
		// statement between prepare and read.
		synchronized (this) {
			try {
				prepareCall(calculator);
				return creatDataModels();
			} catch (SQLException e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			} catch (TableDataException e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
			// Reached only after an exception, because the success path has already returned.
			release();
			return new ProcedureDataModel[0];
		}
	}

	private void prepareCall(CalculatorProvider calculator) throws SQLException,
			TableDataException {
		// 线程保护
		synchronized (this) {
			try {
				// A new connection is opened on each run; creatDataModels or release closes it.
				connection = database.createConnection();
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
				// After a connection failure no statement is prepared and dataModelList is not
				// cleared.
				return;
			}
			if (query == null) {
				return;
			}
			// sql
			Dialect dialect = DialectFactory.generateDialect(connection);
			// The values are resolved through the calculator, and ps[i] is used below as the value
			// of parameters[i].
			Parameter[] ps = Parameter.providers2Parameter(Calculator
					.processParameters(calculator, parameters));
			// Builds a string such as "{call proc(?,?)}" and passes it through ParameterHelper
			// together with the resolved parameters.
			String sql = getNewQuery(dialect, ps);
			statement = connection.prepareCall(sql);
			for (int i = 0; i < parameters.length; i++) {
				StoreProcedureParameter spp = parameters[i];
				
				// The handler is picked from the dialect by the parameter's java.sql.Types code.
				SQLTypeHandler handler = dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(spp.getType()));
				// 对于所有存储过程的参数都是 IN 或者 IN_OUT型的进行参数设定
				if (spp.getSchema() != 2147483645) {
					try {
						handler.setValue(statement, i + 1,
								calculateHandlerValue(ps[i].getValue(), calculator),
								spp.getType());
					} catch (UtilEvalError e) {
						FRLogger.getLogger().error(e.getMessage(), e);
					}
				}

				// 存储过程的参数是OUT型或者IN_OUT型的时候，注册返回值
				if (spp.getSchema() != 2147483646) {
					statement.registerOutParameter(i + 1, spp.getType());
				}
			}

			// The results stay on the statement, and creatDataModels reads them from it.
			statement.executeQuery();

			FRLogger.getLogger().info("SQL:\n" + sql);

			// The list is cleared only after a successful execute, so the models of the last run
			// are rebuilt from empty.
			dataModelList.clear();
		}
	}

	/**
	 * 计算参数值：公式取计算结果，日期处理成字符串。
	 */
	private Object calculateHandlerValue(Object value, CalculatorProvider calculator) throws UtilEvalError {
		// For example, a formula that evaluates to null or Primitive.NULL falls back to its stored
		// result.
		if (value instanceof FormulaProvider) {
			Object evaledValue = calculator.eval((FormulaProvider) value);
			if (evaledValue != null && evaledValue != Primitive.NULL) {
				return evaledValue;
			} else {
				return ((FormulaProvider) value).getResult();
			}
		} else if (value instanceof Date) {
			// The date is sent as a text value in a 24-hour year-month-day hour:minute:second
			// pattern, not as a date object.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
		}
		return value;
	}

	private String getNewQuery(Dialect dialect, Parameter[] ps) {
		return ParameterHelper.analyzeCurrentContextTableData4Templatee(
				getCallQuery(dialect, ps.length), ps);
	}

	private ProcedureDataModel[] creatDataModels() throws TableDataException,
			SQLException {
		// 线程保护
		synchronized (this) {
			// Returns an empty array when prepareCall stopped before a statement was created.
			if (statement == null) {
				return new ProcedureDataModel[0];
			}
			String oriCharset = database.getOriginalCharsetName();
			String newCharset = database.getNewCharsetName();

			// This flag selects getTimestamp for DATE columns and stops result names from being
			// recorded.
			boolean isOra10g = DialectFactory.generateDialect(connection) instanceof Oracle10gDialect;

			ResultSet rs = statement.getResultSet();
			// The first returned result set is named "Table" and the ones after it "Table1",
			// "Table2" and so on; getMoreResults is true only while the next result is a result
			// set.
			if (rs != null) {
				dataModelList.add(createDataModeByResultSet(rs, isOra10g,
						"Table", newCharset, oriCharset));
				int i = 0;
				while (statement.getMoreResults()) {
					i++;
					rs = statement.getResultSet();
					dataModelList.add(createDataModeByResultSet(rs, isOra10g,
							"Table" + i, newCharset, oriCharset));
				}
			}
			// Output parameters follow in declaration order; a cursor becomes a full model, while
			// a plain value becomes a one-row, one-column model. Each model is named after its
			// parameter.
			for (int j = 0; j < parameters.length; j++) {
				StoreProcedureParameter spp = parameters[j];
				if (spp.getSchema() != 2147483646) {
					Object value = statement.getObject(j + 1);
					if (value instanceof ResultSet) { // 是游标
						rs = (ResultSet) value;
						dataModelList
								.add(createDataModeByResultSet(rs, isOra10g,
										spp.getName(), newCharset, oriCharset));
					} else { // 是值
						List oneObjectList = new ArrayList(1);
						oneObjectList.add(new Object[] { value });
						dataModelList.add(new MemCachedProcedureDataModel(
								oneObjectList, new String[] { spp.getName() },
								spp.getName()));
					}
				}
			}

			// Only the result set last assigned to rs is closed here.
			DBUtils.closeResultSet(rs);
			DBUtils.closeConnection(this.connection);
			DBUtils.closeStatement(this.statement);

			return (ProcedureDataModel[]) dataModelList
					.toArray(new ProcedureDataModel[dataModelList.size()]);
		}
	}

	/**
	 * The name goes into resultNames unless it is already there or the dialect is Oracle 10g. All
	 * rows are read into memory first. With maxMemRowCount 1000 and 1500 rows the disk model is
	 * chosen; the default of -1 always gives the memory model.
	 */
	private ProcedureDataModel createDataModeByResultSet(ResultSet resultSet,
			boolean isOra10g, String name, String newCharset, String oriCharset)
			throws SQLException, TableDataException {
		// 线程保护
		synchronized (this) {
			if (!resultNames.contains(name) && !isOra10g) {
				resultNames.add(name);
			}
			ResultSetMetaData metadata = resultSet.getMetaData();
			List rowList = createRowList(resultSet, metadata, isOra10g,
					newCharset, oriCharset);
			if (maxMemRowCount > 0 && rowList.size() > maxMemRowCount) {
				// 数据量太大，放到硬盘缓存里
				return new DiskCacheProcereDataModel(rowList,
						creatColumnName(metadata), name);
			} else {
				return new MemCachedProcedureDataModel(rowList,
						creatColumnName(metadata), name);
			}
		}
	}


	/**
	 * Reads every remaining row into an Object[] of columnCount values. The time of the first
	 * next() is recorded as SQL execution time, and the times of later calls are summed as
	 * transfer time. The time spent building rows is summed separately and reported once the loop
	 * ends.
	 */
	private List createRowList(ResultSet rs, ResultSetMetaData metadata,
			boolean isOra10g, String newCharset, String oriCharset)
			throws TableDataException, SQLException {
		List row_list;
		// 线程保护
		synchronized (this) {
			row_list = new ArrayList();
			int columnCount = metadata.getColumnCount();
			try {
				int[] ct = new int[columnCount];
				if (metadata != null) {
					for (int j = 0; j < columnCount; j++) {
						ct[j] = metadata.getColumnType(j + 1);
					}
				}
				boolean isFirst = true;
				long transferTime = 0;
				long dataTime = 0;
				int ignoreCount = 0;

				while (true) {
					long nextBegin = System.nanoTime();
					if (!rs.next()) {
						break;
					}
					long nextEnd = System.nanoTime();
					if (!isFirst) {
						transferTime += nextEnd - nextBegin;
					} else {
						PerformanceManager.getRecorder().recordSqlExecuteTime(nextEnd - nextBegin);
						isFirst = false;
					}

					Object[] rObjectArray = new Object[columnCount];
					for (int i = 0; i < columnCount; i++) {
						try {
							// Oracle 10g DATE columns are read with getTimestamp so that the time
							// part is kept.
							if (isOra10g) {
								if (ct[i] == Types.DATE) {
									rObjectArray[i] = rs.getTimestamp(i + 1);
								} else {
									rObjectArray[i] = rs.getObject(i + 1);
								}
							} else {
								rObjectArray[i] = rs.getObject(i + 1);
							}
							//快速判断是否要转换
							boolean needCharsetChange = StringUtils.isNotEmpty(oriCharset);
							// The charset is converted only for String values, and only when an
							// original charset name is set.
							if (needCharsetChange && rObjectArray[i] instanceof String) {
								rObjectArray[i] = DBUtils.changeCharset((String) rObjectArray[i], oriCharset, newCharset);
							}
						} catch (SQLException sqle) {
							// A column that fails to read becomes null, and the row is still kept.
							rObjectArray[i] = null;
						}
					}
					row_list.add(rObjectArray);
					long dataEnd = System.nanoTime();
					dataTime += dataEnd - nextEnd;

					// 内存占用每条预估计算
					if (ignoreCount > MAX_IGNORE_COUNT) {
						PerformanceManager.getRuntimeMonitor().addMemoryAndCheck(columnCount * MAX_IGNORE_COUNT
								* 65);
						ignoreCount = 0;
					} else {
						ignoreCount++;
					}
				}
				PerformanceManager.getRecorder().recordTransferTime(transferTime);
				PerformanceManager.getRecorder().recordBuildDataTime(dataTime);
			} catch (Exception exp) {
				// Any failure releases the statement and connection, logs the cause if there is
				// one, and is rethrown as a TableDataException.
				try {
					release();
				} catch (Exception exp1) {
					FRLogger.getLogger().error("Error happens while releaseConnection");
				}
				if (exp.getCause() != null) {
					FRLogger.getLogger().error("Caused By:" + exp.getCause().getMessage(), exp.getCause());
				}
				throw new TableDataException(exp.getMessage(), exp);
			}
		}
		return row_list;
	}


	/**
	 * 是否为第一次展开
	 */
	public boolean isFirstExpand() {
		return isFirstExpand;
	}

	/**
	 * 设置是否为第一次展开
	 */
	public void setFirstExpand(boolean isFirstExpand) {
		this.isFirstExpand = isFirstExpand;
	}

	/**
	 * Columns with an empty name are named by position: the first becomes "Column", the second
	 * "Column1" and the third "Column2".
	 */
	private String[] creatColumnName(ResultSetMetaData metadata)
			throws SQLException {
		int n = metadata.getColumnCount();
		String[] columnName = new String[n];
		for (int j = 0; j < n; j++) {
			String tmpName = metadata.getColumnName(j + 1);
			columnName[j] = ComparatorUtils.equals(tmpName, "")
					? "Column" + (j == 0 ? "" : String.valueOf(j))
					: tmpName;

            columnName[j] = ComparatorUtils.equals(tmpName, "")
                    ? "Column" + (j == 0 ? "" : String.valueOf(j))
                    : tmpName;
		}
		return columnName;
	}

	/**
	 * 释放
	 */
	public void release() {
		// Closes the statement before the connection; it is also called after failures in
		// creatCacheableDataModel and createRowList.
		DBUtils.closeStatement(this.statement);
		DBUtils.closeConnection(this.connection);
	}

	/*
	 * 数据库连接.
	 */
	public com.fr.data.impl.Connection getDatabaseConnection() {
		return database;
	}

	/*
	 * 设置与表定义相对应的数据库连接.
	 */
	public void setDatabaseConnection(com.fr.data.impl.Connection c) {
		this.database = c;
	}

	/**
	 * For example, "db.sch.proc" with 2 parameters uses only the last two parts, so
	 * Table("sch","proc") gives "{call <dialect table SQL>(?,?)}". With 0 parameters the call ends
	 * in "()".
	 */
	private String getCallQuery(Dialect dialect, int parameterSize) {
		StringBuffer rt = new StringBuffer();
		rt.append("{call ");

		// 首先将表名分割
        String[] tableName = query.split("\\.");

		// 根据分隔符个数，表名格式预处理
        Table table;
        //取最后两段作为schema名和存储过程名
		if (tableName.length > 1) {
			table = new Table(tableName[tableName.length - 2],
					tableName[tableName.length - 1]);

		} else {
			table = new Table(tableName[0]);
		}

		rt.append(dialect.table2SQL(table) + "(");
		//按?顺序传递参数
		for (int i = 0; i < parameterSize; i++) {
			rt.append('?');
			if (i != parameterSize - 1) {
				rt.append(',');
			}
		}

		rt.append(')');
		rt.append("}");
		return rt.toString();
	}

	/**
	 * 查询语句,即 query.
	 */
	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * 返回参数表.
	 */
	public StoreProcedureParameter[] getParameters() {
		return this.parameters;
	}

	/**
	 * 设置参数表.
	 */
	public void setParameters(final StoreProcedureParameter[] parameters) {
		// The given array is stored as it is, not copied.
		this.parameters = parameters;
	}

    /**
     * Keeps, in their original order, the parameters whose schema is not 2147483645, growing the
     * array by one for each match.
     */
    public StoreProcedureParameter[] get_IN_Parameters() {
        StoreProcedureParameter[] outparameters = new StoreProcedureParameter[0];
        int len = parameters.length;
        for (int i = 0; i < len; i++) {
            if (parameters[i].getSchema() != 2147483645) {
                outparameters = (StoreProcedureParameter[]) ArrayUtils
                        .add(outparameters, parameters[i]);
            }
        }
        return outparameters;
    }

	/**
	 * 判断是否共享数据
	 */
	public boolean isShare() {
		return share;
	}

	/**
	 * 设置是否共享数据
	 */
	public void setShare(boolean share) {
		this.share = share;
	}

	/**
	 * Returns the same flag as isShare; creatDataModel uses it to choose the cache path.
	 */
	public boolean isShareTableData() {
		return share;
	}

	public int getMaxMemRowCount() {
		return maxMemRowCount;
	}

	public void setMaxMemRowCount(int maxMemRowCount) {
		this.maxMemRowCount = maxMemRowCount;
	}

	@Override
	public void readXML(XMLableReader reader) {
		// Handles one child tag per callback. Attributes default to share false and maxMemRowCount
		// -1. A Connection is read only when it has a class attribute. "ParamterList" must match
		// the spelling used by writeParameters.
		if (reader.isChildNode()) {
			String tmpName = reader.getTagName();
			if ("Attributes".equals(tmpName)) {
				setShare(reader.getAttrAsBoolean("share", false));
				setMaxMemRowCount(reader.getAttrAsInt("maxMemRowCount", -1));
			}
			if ("Connection".equals(tmpName)) {
				if (reader.getAttrAsString("class", null) != null) {
					com.fr.data.impl.Connection con = DataCoreXmlUtils.readXMLConnection(reader);
					setDatabaseConnection(con);
				}
				
			} else if ("Query".equals(tmpName)) {
				String tmpVal;
				if ((tmpVal = reader.getElementValue()) != null) {
					setQuery(tmpVal);
				}
			} else if ("ParamterList".equals(tmpName)) {
				readParameters(reader);
			} else if ("ResultNames".equals(tmpName)) {
				readResultNames(reader);
			}
		}
	}

	private void readResultNames(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isAttr()) {
					// 防止重复加名字
					resultNames.clear();
				}
				if (reader.isChildNode()) {
					String name = reader.getTagName();
					String tmpVal;
					if ("Name".equals(name) && ((tmpVal = reader.getElementValue()) != null)) {
						resultNames.add(tmpVal);
					}
				}
			}
		});
	}

	private void readParameters(XMLableReader reader) {
		//兼容旧版本，旧版本中参数是以字符串保存的
		if (reader.getXMLVersion().isBefore711_FOR_STOREPROCEDURE_PARA()) {
			String temp = reader.getElementValue();
			if ( temp != null) {
				this.setParameterList(temp);
				return;
			}
		}

		final ArrayList<StoreProcedureParameter> list = new ArrayList<StoreProcedureParameter>();
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.getTagName().equals("para")) {
					StoreProcedureParameter para = new StoreProcedureParameter();
					reader.readXMLObject(para);
					list.add(para);
				}
			}
		});
		// Replaces the whole parameter array with the elements read.
		parameters = list.toArray(new StoreProcedureParameter[list.size()]);
	}

	// 旧格式：以]分隔的字符串，每4项(名称、类型、模式、值)组成一个参数
	private void setParameterList(String formatString) {
		// For example, "name:a]type:12]schema:1]value:x" splits into 4 fields that form one
		// parameter. Each field keeps the text after its first ':', and the array is sized length
		// / 4.
		String[] array = formatString.split("]");
		StoreProcedureParameter[] parameters =
				new StoreProcedureParameter[array.length / PARAMETER_PROPERTY_COUNT];
		for (int i = 0; i < array.length; i = i + PARAMETER_PROPERTY_COUNT) {
			StoreProcedureParameter spp = new StoreProcedureParameter();
			String name = array[i];
			String type = array[i + 1];
			String schema = array[i + 2];
			String value = array[i + 3];
			spp.setName(name.substring(name.indexOf(':') + 1));
			spp.setSchema(getIntSchema(schema));
			spp.setType(getIntType(type));
			spp.setValue(value.substring(value.indexOf(':') + 1));
			try {
				parameters[i / PARAMETER_PROPERTY_COUNT] = spp;
			} catch (Exception e) {
				FRLogger.getLogger().error("Out of bounds : " + i);
			}
		}
		this.setParameters(parameters);
	}
				
	private int getIntSchema(String schema) {
		try{
			// For example, "schema:1" yields 1; text that is not a number yields 2147483646.
			return Integer
				.parseInt((schema.substring(schema.indexOf(':') + 1)));
		}catch(Exception e){
			return 2147483646;//无法解析时按照IN类型去处理。
		}
	}
	
	private int getIntType(String type) {
		try{
			// Uses the text after the first ':'; text that cannot be parsed falls back to VARCHAR.
			return Integer.parseInt((type.substring(type.indexOf(':') + 1)));
		}catch(Exception e){
			return Types.VARCHAR;			
		}
	}
	
	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Attributes");
		// The share attribute is written only when it is true, which readXML's default of false
		// relies on.
		if (this.share) {
			writer.attr("share", this.share);
		}
		writer.attr("maxMemRowCount", this.getMaxMemRowCount()).end();

		if (database != null) {
			DataCoreXmlUtils.writeXMLConnection(writer, database);
		}
		writer.startTAG("Query").textNode(getQuery()).end();
		writeParameters(writer);
		writeResultNames(writer);
	}

	private void writeResultNames(XMLPrintWriter writer) {
		writer.startTAG("ResultNames");
		// At most the first 12 result names are written.
		int c = Math.min(12, resultNames.size());
		for (int i = 0; i < c; i++) {
			writer.startTAG("Name").textNode((String) resultNames.get(i)).end();
		}
		writer.end();
	}

	private void writeParameters(XMLPrintWriter writer) {
		int len;
		// No ParamterList element is written when there are no parameters, and readXML then keeps
		// the empty default.
		if ((len = ArrayUtils.getLength(parameters)) == 0) {
			return;
		}
		writer.startTAG("ParamterList");
		for (int i = 0; i < len; i++) {
			writer.startTAG("para");
			parameters[i].writeXML(writer);
			writer.end();
		}
		writer.end();
	}

	/**
	 * 打印人看的对象描述.
	 *
	 * @return 属性的描述.
	 */
	@Override
	public String toString() {
		return "StoreProcedure";
	}

	/**
	 * The unnamed form always returns an empty model; data is reached only through the named
	 * overload.
	 */
	public DataModel createDataModel(Calculator calculator) {
		return DataModel.EMPTY_DATAMODEL;
	}

	@Override
	public DataModel createDataModel(Calculator calculator,
			String procedureDataModelName) {
		// The name is resolved as in getProcedureDataModel, including the fallback to the first
		// model.
		ProcedureDataModel model = getProcedureDataModel(calculator, procedureDataModelName);
		return model == null ? DataModel.EMPTY_DATAMODEL : model;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The connection and parameter array are shared with the original by reference. The two
		// lists are new, but their elements (models and names) are the same objects.
		StoreProcedure cloned = (StoreProcedure) super.clone();
		cloned.setDatabaseConnection(this.getDatabaseConnection());
		cloned.setParameters(this.getParameters());
		cloned.setQuery(this.getQuery());
		cloned.setMaxMemRowCount(this.getMaxMemRowCount());

		cloned.dataModelList = new ArrayList();
		for (int i = 0; i < dataModelList.size(); i++) {
			cloned.dataModelList.add(dataModelList.get(i));
		}
		cloned.resultNames = new ArrayList();
		for (int i = 0; i < resultNames.size(); i++) {
			cloned.resultNames.add(resultNames.get(i));
		}
		return cloned;
	}

	@Override
	public boolean equals(Object obj) {
		// Only the connection, procedure name and parameters are compared; share, maxMemRowCount
		// and resultNames are ignored.
		return obj instanceof StoreProcedure
				&& ComparatorUtils.equals(database, ((StoreProcedure) obj)
						.getDatabaseConnection())
				&& ComparatorUtils.equals(query, ((StoreProcedure) obj)
						.getQuery())
				&& ComparatorUtils.equals(parameters, ((StoreProcedure) obj)
						.getParameters());
	}
}
