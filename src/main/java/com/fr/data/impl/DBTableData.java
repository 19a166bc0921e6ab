/*
 * Loads a table from a database connection and SQL query. Parameters are analysed from the query,
 * resolved against the calculator and substituted into the SQL, and execution is handed to a
 * registered DataModelCreator when there is one. Otherwise a default model is used. The share
 * flag, maxMemRowCount and an optional paging query are stored alongside and written as
 * Attributes, Connection, Query and PageQuery XML elements. A static helper picks between
 * in-memory and disk-cached result models, and checkPrivilege tests role access to a named
 * connection.
 */
package com.fr.data.impl;

import com.fr.base.DataModelCreator;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.sql.SqlUtils;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;

public class DBTableData extends AbstractParameterTableData implements XMLable {

    /**
     * For this driver, the no-record rewrite of the query is skipped.
     */
    private static final String ACCESS_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";

    private Connection database;

    private String query;
    
    private boolean share = false;
    /**
     * -1 by default; createCacheableDBResultSet treats any negative limit as keeping all rows in
     * memory.
     */
    private int maxMemRowCount = -1;
    private String pageQuerySql = null;
    
    public DBTableData() {
        // Starts with the ODBC driver and empty URL, user, password and query, to be filled in
        // later through the setters or readXML.
        this(ACCESS_DRIVER, "", "", "", "");
    }

    public DBTableData(String driver, String url,
                       String user, String password,
                       String query) {
        this(new JDBCDatabaseConnection(driver, url, user, password), query);
    }

    public DBTableData(Connection database, String query) {
        this.setDatabase(database);
        this.setQuery(query);
    }

    /**
     * 得到数据库连接
     * @return 数据库连接
     */
    public Connection getDatabase() {
        return database;
    }
    
    /**
     * 设置数据库连接。
     */
    public void setDatabase(Connection database) {
        this.database = database;
    }

    /**
     * 返回当前SQL语句。
     */
    public String getQuery() {
        return query;
    }
    
    /**
     * 得到分页SQL
     * @return 分页SQL
     */
    public String getPageQuerySql() {
    	return pageQuerySql;
    }
    
    /**
     * 设置分页SQL
     * @param pageQuerySql 分页SQL
     */
    public void setPageQuerySql(String pageQuerySql) {
    	this.pageQuerySql = pageQuerySql;
    }
    
    /**
     * 最大结果集行数
     * 
     * @return 最大结果集行数
     */
    public int getMaxMemRowCount() {
        return maxMemRowCount;
    }
    
    /**
     * 设置最大结果集行数
     * 
     * @param maxMemRowCount 最大结果集行数
     */
    public void setMaxMemRowCount(int maxMemRowCount) {
        this.maxMemRowCount = maxMemRowCount;
    }

    /**
     * 是否共享缓存
     * 
     * @return 共享缓存
     */
    public boolean isShare() {
        return share;
    }
    
    /**
     * 设置 是否共享缓存
     * 
     * @param share 是否共享缓存
     */
    public void setShare(boolean share) {
        this.share = share;
    }

    
    /**
     * @return 是否共享数据集
     */
    public boolean isShareTableData() {
        // Returns the same flag as isShare.
        return share;
    }

    /**
     * 设置SQL语句为query字串。
     */
    public void setQuery(String query) {
        this.query = query;
    }
    
    /**
     * 创建DataModel
     * @param calculator 环境信息
     * @return 返回DataModel对象，不能返回null
     */
    public DataModel createDataModel(Calculator calculator) {
    	// A row count of 1 means the query is never rewritten to return no records.
    	return createDataModel(calculator, 1);
    }
    
    /**
     * 创建DataModel
     * @param calculator 环境信息
     * @param rowCount 记录数
     * @return 返回DataModel对象，不能返回null
     */
    public DataModel createDataModel(Calculator calculator, int rowCount) {
        // Resolve parameters first, because the SQL text depends on their values.
        Parameter[] ps = processParameters(calculator);
    	String oldSql = getNewQuery(ps);
    	String sql = oldSql;
        // A row count of 0 asks for the no-record form from SqlUtils.tryConvertToNoRecord, except
        // for the ODBC driver, which keeps the original SQL.
        if(rowCount==0 && !ComparatorUtils.equals(getDatabase().getDriver(), ACCESS_DRIVER)) {
            sql = SqlUtils.tryConvertToNoRecord(oldSql);
        }
        
        DataModelCreator sheetExecuter = SynchronizedLiveDataModelUtils.getSheetExecuter();
        DataModel resultSet;
        // A DataModelCreator registered with SynchronizedLiveDataModelUtils takes priority;
        // otherwise the default database model is built.
        if (sheetExecuter != null) {
        	resultSet = sheetExecuter.createDBDataModel(this, sql);
        } else {
        	resultSet = SynchronizedLiveDataModelUtils.createDefaultDBDataModel(this, sql);
        }
        return resultSet;
    }
    
    private boolean checkPrivilege(Calculator calculator){
        String [] currentRole = PrivilegeManager.getRoleFromCalculator(calculator);
        PrivilegeManager pm = PrivilegeManager.getInstance();
        AuthenticationProvider ap = pm.getAuthenticationProvider();
        PrivilegeFilter pf = pm.getPrivilegeFilter();
        // The check applies only when DAO authentication, the authority control filter and a named
        // connection are all in use; in every other setup access is granted.
        if (ap instanceof DaoAuthenticationProvider &&
            pf instanceof AuthorityControlFilter &&
            this.database instanceof NameDatabaseConnection) {
            
            String name = ((NameDatabaseConnection)this.database).getName();
            // Roles are checked in order, and the first decision wins. For example, with roles
            // [r1, r2], if r1 has no allocation the result is true at once; if r1's set lacks the
            // connection name, the result is false at once. An empty role list grants access.
            for(int i = 0; i < currentRole.length; i++){
                AuthorityAllocation authorityAllocation = 
                    ((AuthorityControlFilter) pf).getAuthorityAllocation(currentRole[i]);
                
                if(authorityAllocation == null){
                    return true;
                }
                
                HashSet hs = authorityAllocation.getAllocation().getDSPrivilege();
                if(!hs.contains(name)){
                    return false;
                }
            }
        }
        
        return true;
    }

    /**
     * 创建一个可缓存的JDBCResultSet
     * @param database 数据库
     * @param query SQL
     * @param maxMemRowCount 最大结果集行数
     * @return  AbstractDBDataModel
     */
    public static AbstractDBDataModel createCacheableDBResultSet(Connection database, String query, long maxMemRowCount) {
        AbstractDBDataModel resultSet = new DiskCacheDBDataModel(database, query);

        // A negative limit always gives the in-memory model.
        if (maxMemRowCount < 0) {
            resultSet = new MemCachedDBDataModel(database, query);
        } else {
            // A shortcut row count of -1 means the count is not known cheaply. In that case, or
            // when the count is not below the limit, the disk-cached model is kept. For example,
            // with limit 1000, a count of 200 gives the in-memory model, while 1000 or -1 keeps
            // the disk-cached one.
            int shortcut = resultSet.shortcutGetRowCount();
            
            if (shortcut >= 0 && shortcut < maxMemRowCount) {
                resultSet = new MemCachedDBDataModel(database, query);
            }
        }
        return resultSet;
    }
    
    protected Parameter[] processParameters(Calculator calculator) {
        // Parameters are analysed from the query text only when none are set. The result is stored
        // in the field, so later calls reuse it unless it came out empty.
        if (parameters == null || ComparatorUtils.equals(parameters, new Parameter[0])) {
            parameters = ParameterHelper.analyze4Parameters(getQuery(), false);
        }
        // Calculator.processParameters fills in values from the current context, and the providers
        // are converted back to Parameter objects for getNewQuery.
        return Parameter.providers2Parameter(Calculator.processParameters(calculator, parameters));
    }
    
    protected String getNewQuery(Parameter[] ps) {
    	// Substitutes the resolved parameter values into the query text to produce the SQL that is
    	// executed.
    	return ParameterHelper.analyzeCurrentContextTableData4Templatee(getQuery(), ps);
    }

    public void setParameters(ParameterProvider[] parameters) {
    	this.parameters = parameters;
    }
    /**
     * 读取XML
     * @param reader
     */
    public void readXML(XMLableReader reader) {
    	super.readXML(reader);
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            if("Attributes".equals(tmpName)){
                // A missing share attribute means false and a missing limit means -1, matching
                // writeXML, which omits share when it is false.
                setShare(reader.getAttrAsBoolean("share", false));
                setMaxMemRowCount(reader.getAttrAsInt("maxMemRowCount", -1));
            } else if("Connection".equals(tmpName) || "Database".equals(tmpName)){
                String className = reader.getAttrAsString("class", null);
                // A connection element without a class attribute is ignored, and the existing
                // connection stays.
                if(className != null){
                    Connection con = DataCoreXmlUtils.readXMLConnection(reader);
                    setDatabase(con);
                }
            } else if ("Query".equals(tmpName)) {
                String tmpVal;
                if ((tmpVal = reader.getElementValue()) != null) {
                    setQuery(tmpVal);
                }
            } else if("PageQuery".equals(tmpName)) {
            	String tmpVal;
                if ((tmpVal = reader.getElementValue()) != null) {
                    setPageQuerySql(tmpVal);
                }
            }
        }
    }

    /**
     * 写XML
     * @param writer
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        
        writer.startTAG("Attributes");
        // Only a true share is written, relying on the false default when it is read back.
        if(share){
        	writer.attr("share", share);
        }
        writer.attr("maxMemRowCount", getMaxMemRowCount()).end();
        if(database != null){
        	DataCoreXmlUtils.writeXMLConnection(writer, database);
        }
        writer.startTAG("Query").textNode(getQuery()).end();
        // The paging query is optional and only written when set.
        if(pageQuerySql != null) {
        	writer.startTAG("PageQuery").textNode(pageQuerySql).end();
        }
    }

    public String toString() {
        return database + "[Query:" + getQuery() + "]";
    }

    /**
     * 克隆
     * @return
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
         DBTableData newDBTableData = (DBTableData) super.clone();
         
         // The clone keeps the same Connection object as the original, while the query, row limit
         // and paging SQL are copied.
         newDBTableData.setDatabase((Connection) (this.getDatabase()));
         newDBTableData.setQuery(this.getQuery());
         newDBTableData.setMaxMemRowCount(getMaxMemRowCount());
         newDBTableData.setPageQuerySql(this.getPageQuerySql());
         return newDBTableData;
    }

	public boolean equals(Object obj) {
		// The share flag is not compared, so two instances differing only in sharing count as
		// equal.
		return obj instanceof DBTableData && super.equals(obj)
			&& ComparatorUtils.equals(query, ((DBTableData) obj).query)
			&& ComparatorUtils.equals(database, ((DBTableData) obj).database)
		    && maxMemRowCount == ((DBTableData) obj).maxMemRowCount
		    && ComparatorUtils.equals(pageQuerySql, ((DBTableData) obj).pageQuerySql);
	}


    
}
