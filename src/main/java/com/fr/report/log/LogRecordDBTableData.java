/*
 * Shared base for log data sources. Each subclass supplies declared parameters and a SQL template
 * with ${...} placeholders, and createDataModel turns them into a result read from the record
 * database. On first use, the record tables and indexes are generated once under a class lock.
 * Parameter values then go through day trimming when onlyDay is true, numeric conversion or quote
 * escaping, and template analysis before the SQL runs. The constructor calls getDefineParameters,
 * so subclass overrides run before subclass fields are initialised.
 */
package com.fr.report.log;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.MemCachedDBDataModel;
import com.fr.general.data.DataModel;
import com.fr.record.DBRecordManager;
import com.fr.record.RecordTables;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 运行日志公用表格数据源。
 */
public abstract class LogRecordDBTableData extends AbstractParameterTableData{
	/**
	 * Set after the first generation attempt, whether it succeeded or not. Table generation is
	 * therefore tried at most once while the class stays loaded.
	 */
	private static boolean TABLE_CHECKED = false;
	
	public LogRecordDBTableData(){
		parameters = getDefineParameters();
	}

	/**
	 * The unlocked read skips the lock on later calls. The re-check inside the lock stops two
	 * first callers from both generating tables.
	 */
	private static void checkTableExsit() {
		if (TABLE_CHECKED) {
			return;
		}
		synchronized (LogRecordDBTableData.class) {
			if (!TABLE_CHECKED) {
				Connection cn = null;
				try {
					cn = DBRecordManager.getDB().createConnection();
					RecordTables tables = new RecordTables();
					tables.generatorModuleTables(cn);
					tables.generateIndexs(cn);
				} catch (Exception e) {
					// A failure is only logged, and createDataModel still goes on to run its
					// query.
					FRContext.getLogger().error(e.getMessage(), e);
				} finally {
					DBUtils.closeConnection(cn);
				}
				TABLE_CHECKED = true;
			}
		}
	}
	
    public DataModel createDataModel(Calculator calculator) {
    	checkTableExsit();
    	// These are the calculated parameter values. They are changed in place before
    	// substitution.
    	ParameterProvider[] ps = super.processParameters(calculator);
        if(ps != null && onlyDay()){
        	for(int i=0; i< ps.length; i++){
        		if ("START_TIME".equals(ps[i].getName())) {
        			Object value = ps[i].getValue();
        			if(value instanceof String){
        				// Keeps the first ten characters, the yyyy-MM-dd part of a value such as
        				// yyyy-MM-dd HH:mm:ss. A shorter string throws
        				// StringIndexOutOfBoundsException, and non-String values pass unchanged.
        				value = ((String) value).substring(0, 10);
        			}
					ps[i].setValue(value);
        		} else if ("END_TIME".equals(ps[i].getName())) {
        			Object value = ps[i].getValue();
        			if(value instanceof String){
        				// 结束日期加一天，使查询包含当天
        				String dStr = ((String) value).substring(0, 10);
        				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        				try {
							Date date = sdf.parse(dStr);
	        				// 86400000 ms is 24 hours, so the end date moves to the following day
	        				// and "< END_TIME" covers all of the chosen end day. An unparsable
	        				// date is rethrown as a RuntimeException.
	        				date = new Date(date.getTime() + 86400000L);
	        				value = sdf.format(date);
        				} catch (ParseException e) {
							throw new RuntimeException(e);
						}	
        			}
					ps[i].setValue(value);
        		}
        	}
        }

        if (ps != null) {
        	// The declared defaults are fetched again here only to decide how each name's string
        	// value is converted.
        	Parameter[] defined = getDefineParameters();
        	for (int i = 0; i < ps.length; i++) {
        		Object value = ps[i].getValue();
        		if (value instanceof String) {
        			// Only String values are converted. Values already typed, such as a Date, are
        			// kept as they are.
        			ps[i].setValue(toQueryValue(ps[i].getName(), (String) value, defined));
        		}
        	}
        }

        // Placeholders and formulas such as ${LIMIT} or ${if(...)} are resolved against the
        // adjusted values to build the final SQL.
        String sql = ParameterHelper.analyzeCurrentContextTableData4Templatee(getQuery(), ps);
        
        // The query runs on the record database connection, and its rows are read through a
        // memory-cached data model.
        AbstractDBDataModel resultSet = new MemCachedDBDataModel(getDataBaseConnection(), sql
        		);
        return resultSet;
    }
    
    /**
     * Finds name among the declared parameters. An Integer default yields Integer.valueOf of the
     * trimmed text, and any other Number default yields a Double. Otherwise, or when no name
     * matches, each single quote is doubled, so O'Neil becomes O''Neil. Non-numeric text for a
     * numeric parameter throws NumberFormatException.
     */
    private static Object toQueryValue(String name, String value, Parameter[] defined) {
    	if (defined != null) {
    		for (int j = 0; j < defined.length; j++) {
    			if (defined[j] != null && defined[j].getName() != null && defined[j].getName().equals(name)) {
    				Object def = defined[j].getValue();
    				if (def instanceof Integer) {
    					return Integer.valueOf(value.trim());
    				} else if (def instanceof Number) {
    					return Double.valueOf(value.trim());
    				}
    				// The first matching name decides, so later duplicates are ignored.
    				break;
    			}
    		}
    	}
    	return value.replace("'", "''");
    }
    
    /**
     * Default true: START_TIME and END_TIME strings are cut to dates, and END_TIME is moved to the
     * next day so the end date is included.
     */
    protected boolean onlyDay(){
    	return true;
    }
    
    private com.fr.data.impl.Connection getDataBaseConnection() {
        return DBRecordManager.getDB();
    }
    
    protected abstract String getQuery();
    
	protected abstract Parameter[] getDefineParameters();
}
