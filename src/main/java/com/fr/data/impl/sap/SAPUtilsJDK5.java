/*
 * Reads function-module metadata and data from an SAP system through the JCo client library, for
 * connections that are looked up by name in the datasource manager. Each operation gets a
 * destination and its repository, builds a JCoFunction from the repository's template, sets import
 * and table parameters, executes it, and then reads export or table parameters into SAPInput,
 * SAPOutput, SAPFunction or row arrays. Most operations clear the repository in a finally block
 * after use. The public wrappers log exceptions and return null instead of throwing. TYPEMAP gives
 * each column or parameter its data-type label. Rows from RFC_READ_TABLE and EXTRACT_TABLE_DATA
 * come back as delimited text lines, and addRow splits them into cells.
 */
package com.fr.data.impl.sap;

import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecordField;
import com.sap.conn.jco.JCoRecordFieldIterator;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.rt.AbstractMetaData;
import com.sap.conn.jco.rt.DefaultParameterList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SAPUtilsJDK5 {

	public static final int INDEX = 1;
	/**
	 * Maps JCo type names, as returned by getTypeAsString, to the data-type labels stored on
	 * SAPInput and SAPOutput. For example, "INT2" gives "Integer" and "STRUCTURE" gives
	 * "JSONString". Every lookup in this class turns a type that is not in the map into "INVALID".
	 */
	private static final Map TYPEMAP = new HashMap() {
		{
			put("CHAR", "String");
			put("BYTE", "byte[]");
			put("INT", "Integer");
			put("INT1", "Integer");
			put("INT2", "Integer");
			put("FLOAT", "Double");
			put("BCD", "BigDecimal");
			put("DATE", "Date");
			put("NUM", "String");
			put("STRING", "String");
			put("XSTRING", "byte[]");
			put("DECF16", "Double");
			put("DECF34", "Double");
			put("TIME", "Date");
			put("JSONSTRING", "JSONString");
            put("STRUCTURE", "JSONString");
		}
	};

	/**
	 * The named datasource must be an SAPDatabaseConnection whose getConnection returns a
	 * JCoDestination; a connection of any other kind fails the cast with a ClassCastException.
	 */
	public static JCoDestination getConnection(String connectionName) throws Exception{
		SAPDatabaseConnection sapDatabaseConnection = (SAPDatabaseConnection) DatasourceManager.getInstance().getConnection(connectionName);
		return (JCoDestination) sapDatabaseConnection.getConnection();
	}
	
	public static JCoRepository getRepository(JCoDestination des) throws Exception {
		return des.getRepository();
	}
	
	public static JCoFunctionTemplate getFunctionTemplate(JCoRepository repository, String name) throws Exception {
		return repository.getFunctionTemplate(name);
	}

	public static JCoFunction getFunction(JCoFunctionTemplate funcT) throws Exception {
		return funcT.getFunction();
	}

	public static JCoParameterList getImportParameterList(JCoFunction func) throws Exception {
		return func.getImportParameterList();
	}

	public static JCoParameterList getTableParameterList(JCoFunction func) throws Exception {
		return func.getTableParameterList();
	}

	public static JCoParameterList getExportParameterList(JCoFunction func) throws Exception {
		return func.getExportParameterList();
	}
	
	/**
	 * Any exception from execute is caught and the method returns normally. Callers therefore go
	 * on to read whatever the parameter lists and tables hold after a failed call.
	 */
	public static void executeFunction(JCoFunction func, JCoDestination des) throws Exception {
		try{
			func.execute(des);
		} catch(Exception e){
			return;
		}
	}

	/**
	 * Called from finally blocks, so it runs whether the preceding work succeeded or threw.
	 */
	public static void quitConnection(JCoRepository repository) throws Exception {
		repository.clear();
	}
	
	/**
	 * Lists the inputs a caller can supply to the function. Table parameters come first, each
	 * typed "JSONString", and the import parameters follow. Both groups share one sequence of
	 * numbers and one sequence of saparam names.
	 */
	private static SAPInput[] getBapiInput4DifferentJDK(String connectionName, String bapiName) throws Exception{
		JCoDestination des = getConnection(connectionName);
		JCoRepository repository = getRepository(des);
		
		try {
			JCoFunctionTemplate funcT = getFunctionTemplate(repository, bapiName);
			JCoFunction func = getFunction(funcT);
			DefaultParameterList input = (DefaultParameterList) getImportParameterList(func);
			
			// A function with no import list yields an empty array, even if it has table
			// parameters.
			if (input != null) {
				int fieldCount = input.getFieldCount();
				List sapInputs = new ArrayList(fieldCount);
				JCoParameterList tables = getTableParameterList(func);
				JCoListMetaData tableMeta = tables == null ? null : (JCoListMetaData) tables.getListMetaData();
				int tableFieldCount = tableMeta == null ? 0 : tableMeta.getFieldCount();
				
				// Table parameters take numbers 1 to T and the names saparam0 to saparam(T-1),
				// where T is tableFieldCount.
				for (int i = 0; i < tableFieldCount; i++) {
					SAPInput temp = new SAPInput();
					temp.setNo(Integer.toString(i+1));
					String name = tableMeta.getName(i);
					String type = tableMeta.getTypeAsString(i);
					temp.setParaName(name);
					temp.setReturnName("");
					temp.setType(type);
					temp.setCorresPara("saparam" + i);
					temp.setDataType("JSONString");
					sapInputs.add(temp);
				}
				
				// Import fields continue after the tables. With T=2 and three import fields, they
				// get numbers "3", "4" and "5" and the names saparam2 to saparam4.
				for (int i = 0; i < fieldCount; i++) {
					SAPInput sapInput = new SAPInput();
					sapInput.setNo(Integer.toString(i+1+tableFieldCount));
					AbstractMetaData metaData = (AbstractMetaData) input.getMetaData();
					String name = metaData.getName(i);
					String type = metaData.getTypeAsString(i);
					metaData.getDescription(i);
					sapInput.setParaName(name);
					sapInput.setType(type);
					sapInput.setReturnName("");
					// The import's JCo type name is mapped to a label; an unmapped type becomes
					// "INVALID".
					String t = (String) TYPEMAP.get(type);	
					sapInput.setDataType(t == null ? "INVALID" : t);
					sapInput.setCorresPara("saparam" + (i+tableFieldCount));
					
					sapInputs.add(sapInput);
				}
				
				return (SAPInput[]) sapInputs.toArray((SAPInput[]) new SAPInput[sapInputs.size()]);
			} else {
				return new SAPInput[0];
			}
		} finally{
			// The repository is cleared on both the return path and the exception path.
			quitConnection(repository); 
		}			
	}
	
	/**
	 * Returns null and logs the error if the lookup, the casts or the clear fail.
	 */
	public static SAPInput[] getBapiInput(String connectionName, String bapiName){
		try {
			return getBapiInput4DifferentJDK(connectionName, bapiName);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		
		return null;
	}
	
	public static SAPFunction[] searchFunction(String keyword, String connectionName){
		try {
			return searchFunction4DifferentJDK(keyword, connectionName);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}

		return null;
	}
	
	/**
	 * Runs RFC_FUNCTION_SEARCH with a wildcard pattern built from the keyword and turns each row
	 * of its FUNCTIONS table into an SAPFunction.
	 */
	private static SAPFunction[] searchFunction4DifferentJDK(String keyword, String connectionName) throws Exception{
		JCoDestination des = getConnection(connectionName);
		JCoRepository repository = getRepository(des);
		
		try {
			JCoFunctionTemplate funcT = getFunctionTemplate(repository, "RFC_FUNCTION_SEARCH");
			JCoFunction func = getFunction(funcT);
			// The keyword is upper-cased, trimmed and wrapped in asterisks, so " bapi_user"
			// becomes "*BAPI_USER*". A null keyword throws a NullPointerException here, which
			// searchFunction logs before returning null.
			String newKeyword = "*" + keyword.toUpperCase().trim() + "*";

			JCoParameterList input = getImportParameterList(func);
			JCoParameterList tables = getTableParameterList(func);

			input.setValue("FUNCNAME", newKeyword);
			// The table is fetched before execute; executing fills this same JCoTable object,
			// which is read afterwards.
			JCoTable funcDetail = tables.getTable("FUNCTIONS");

			executeFunction(func, des);

			// A missing FUNCTIONS table gives a row count of 0, which produces an empty array
			// rather than null.
			int rowCount = 0;
			if (funcDetail != null)
				rowCount = funcDetail.getNumRows();
			SAPFunction[] functions = getFunctionsValue(rowCount, funcDetail);
			return functions;
		} finally{
			quitConnection(repository); 
		}	
	}

	/**
	 * Moves the table cursor to each row in turn and copies the FUNCNAME, GROUPNAME, APPL and
	 * STEXT columns into the result. Rows are numbered from "1".
	 */
	private static SAPFunction[] getFunctionsValue(int rowCount, JCoTable funcDetail) {
		SAPFunction[] functions = new SAPFunction[rowCount];

		for (int i = 0; i < rowCount; ++i) {
			funcDetail.setRow(i);
			functions[i] = new SAPFunction();
			functions[i].setNO(String.valueOf(i + 1));
			functions[i].setName(funcDetail.getValue("FUNCNAME").toString());
			functions[i].setGroup(funcDetail.getValue("GROUPNAME").toString());
			functions[i].setApplication(funcDetail.getValue("APPL").toString());
			functions[i].setDescription(funcDetail.getValue("STEXT").toString());
		}
		return functions;
	}
	
	/**
	 * Returns the names of the function's table parameters in metadata order, or an empty array
	 * when the function has none. The function is not executed.
	 */
	private static String[] getBapiTablesName4DifferentJDK(String connectionName, String bapiName) throws Exception{
		JCoDestination des = getConnection(connectionName);
		JCoRepository repository = getRepository(des); 
		
		JCoFunctionTemplate funcT = getFunctionTemplate(repository, bapiName);
		JCoFunction func = getFunction(funcT);
		JCoParameterList tables = getTableParameterList(func);
		
		if (tables != null) {
			int fieldCount = tables.getFieldCount();
			String[] tablesName = new String[fieldCount];
			for (int i=0; i<fieldCount; i++) {
				JCoMetaData metaData = tables.getMetaData();
				String name = metaData.getName(i);
				tablesName[i] = name;				
			}
			return tablesName;
		} else {
			return new String[0];
		}
	}
	
	/**
	 * Same as the table-name lookup, but reads the export parameter list.
	 */
	private static String[] getBapiExportParasName4DifferentJDK(String connectionName, String bapiName) throws Exception{
		JCoDestination des = getConnection(connectionName);
		JCoRepository repository = getRepository(des);
		
		JCoFunctionTemplate funcT = getFunctionTemplate(repository, bapiName);
		JCoFunction func = getFunction(funcT);
		JCoParameterList exportParas = getExportParameterList(func);

		if (exportParas != null) {
			int fieldCount = exportParas.getFieldCount();
			String[] exportParasName = new String[fieldCount];
			for (int i=0; i<fieldCount; i++) {
				JCoMetaData metaData = exportParas.getMetaData();
				String name = metaData.getName(i);
				exportParasName[i] = name;				
			}
			return exportParasName;
		} else {
			return new String[0];
		}
	
	}
	
	/**
	 * Describes the columns of the chosen output without executing the function. If an export
	 * parameter has the chosen name, its description wins over a table of the same name.
	 */
	public static SAPOutput[] getBapiOutput(String connectionName, String bapiName, String choosedTable) throws Exception{
		JCoDestination des = getConnection(connectionName);
		JCoRepository repository = getRepository(des);
		
		try {
			// This check runs after the connection is opened, so the finally block still clears
			// the repository for a null choice.
			if(choosedTable == null){
				return null;
			}
			
			List outputs = new ArrayList();
			
			JCoFunctionTemplate funcT = getFunctionTemplate(repository, bapiName);
			JCoFunction func = getFunction(funcT);
			JCoParameterList exports = getExportParameterList(func);
			// The export fields are scanned by name. The first match returns at once through
			// getBapiExportOutput.
			if (exports != null) {
				JCoFieldIterator it = exports.getFieldIterator();
				while (it.hasNextField()) {
					JCoField field = it.nextField();
					String fieldName = field.getName();
					if (ComparatorUtils.equals(fieldName, choosedTable)) {
						return getBapiExportOutput(field, outputs, exports, fieldName);
					}
				}
			}	
			
			// If no export matched, the name is looked up among the table parameters, through a
			// second destination and repository fetched inside the helper.
			getBapiOutput4DifferentJDK(connectionName, bapiName, choosedTable, outputs);
			return (SAPOutput[]) outputs.toArray(new SAPOutput[0]);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return null;
		}finally{
			quitConnection(repository);	
		}		
		
	}
	
	/**
	 * Adds SAPOutput entries for one export field and returns the whole outputs list as an array,
	 * including any entries the list already held. A structure contributes one entry per
	 * component; any other field contributes a single entry.
	 */
	private static SAPOutput[] getBapiExportOutput(JCoField field, List outputs, JCoParameterList exports, String fieldName) {
		// A structure is detected by comparing the class name of its value, not its JCo type
		// string.
		if(ComparatorUtils.equals(field.getClassNameOfValue(), "com.sap.conn.jco.JCoStructure")){
			JCoStructure struct = exports.getStructure(fieldName);
			int fieldCount = struct.getFieldCount();
			struct.getFieldIterator();
			String[] columnNames = new String[fieldCount];
			String[] types = new String[fieldCount];
			for(int i=0; i<fieldCount; i++){
				JCoMetaData metaData = struct.getMetaData();
				columnNames[i] = metaData.getName(i);
				types[i] = metaData.getTypeAsString(i);
			}
			
			// Components are numbered from "1", in the structure's metadata order.
			for (int i = 0; i < columnNames.length; i++) {
				SAPOutput sapOutput = new SAPOutput();
				sapOutput.setNo(Integer.toString(i+1));
				sapOutput.setColName(columnNames[i]);
				sapOutput.setType(types[i]);
				String t = (String) TYPEMAP.get(types[i]);	
				sapOutput.setDataType(t == null ? "INVALID" : t);
				outputs.add(sapOutput);
			}
			
			return (SAPOutput[]) outputs.toArray(new SAPOutput[0]);
		} 
		
		// A scalar export becomes a single column numbered "1" and named after the field.
		SAPOutput sapOutput = new SAPOutput();
		sapOutput.setNo(Integer.toString(1));
		sapOutput.setColName(field.getName());
		String type = field.getTypeAsString();
		sapOutput.setType(type);
		String t = (String) TYPEMAP.get(type);	
		sapOutput.setDataType(t == null ? "INVALID" : t);
		outputs.add(sapOutput);
		return (SAPOutput[]) outputs.toArray(new SAPOutput[0]);
		
	}
	
	/**
	 * Appends one SAPOutput per column of the named table parameter. The table is read from
	 * metadata only; the function is not executed.
	 */
	private static void getBapiOutput4DifferentJDK(String connectionName, String bapiName, String tableChoosed, List outputs) throws Exception {
		JCoDestination des = getConnection(connectionName);
		JCoRepository repository = getRepository(des);
		
		try {
			JCoFunctionTemplate funcT = getFunctionTemplate(repository, bapiName);
			JCoFunction func = getFunction(funcT);
			JCoParameterList tables = getTableParameterList(func);
			JCoTable choosedTable = tables.getTable(tableChoosed);
			
			int fieldCount = choosedTable.getFieldCount();
			String[] tableColumnNames = new String[fieldCount];
			String[] types = new String[fieldCount];
			for(int i=0; i<fieldCount; i++){
				JCoMetaData metaData = choosedTable.getMetaData();
				String name = metaData.getName(i);
				tableColumnNames[i] = name;
				types[i] = metaData.getTypeAsString(i);
			}
			
			// With a null outputs list only the metadata is read, and nothing is returned to the
			// caller.
			if(outputs != null){
				for (int i = 0; i < tableColumnNames.length; i++) {
					SAPOutput sapOutput = new SAPOutput();
					sapOutput.setNo(Integer.toString(i+1));
					sapOutput.setColName(tableColumnNames[i]);
					sapOutput.setType(types[i]);
					String t = (String) TYPEMAP.get(types[i]);	
					sapOutput.setDataType(t == null ? "INVALID" : t);
					
					outputs.add(sapOutput);
				}
			}
		} finally{
			quitConnection(repository);	
		}	
	}
	
	/**
	 * Passing null for outnames and tableData makes the call below set inputs and execute without
	 * collecting rows; outputs gets the columns of the chosen export or table.
	 */
	public static SAPOutput[] getBapiTablesColumnNames(String connectionName, String bapiName, Map inputValue, String choosedTable) {
		try {
			if (choosedTable == null) {
				return null;
			}

			List outputs = new ArrayList();
			getBapiTableData4DifferentJDK(connectionName, bapiName, inputValue, choosedTable, null, outputs, null);
			return (SAPOutput[]) outputs.toArray(new SAPOutput[0]);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return null;
		} 		
	}
	
	/**
	 * Runs the function once and fills the caller's lists. With outputs and tableData both null,
	 * only the import values and table inputs are set. A non-null outputs gets the columns of the
	 * selected export or table, as getBapiOutput gives them. Into a non-null tableData, a selected
	 * export structure is read field by field through outnames; a selected export scalar becomes a
	 * single one-element row; otherwise the selected table's rows are copied. The repository is
	 * cleared in every case.
	 */
	public static void getBapiTableData4DifferentJDK(String connectionName, String bapiName, Map inputValue, String tableChoosed, String[] outnames, List outputs, List tableData) throws Exception{
		JCoDestination des = getConnection(connectionName);
		JCoRepository repository = getRepository(des);
		try {
			JCoFunctionTemplate funcT = getFunctionTemplate(repository, bapiName);
			JCoFunction func = getFunction(funcT);
			JCoParameterList input = getImportParameterList(func);
			if(inputValue == null){
			}else{
				setBapiInput(input, inputValue);
			}

			//入参table设值
			JCoParameterList tables = getTableParameterList(func);			
			// Table inputs are written only when a value map is given and the function has table
			// parameters.
			if (inputValue != null && tables != null) {
				saveTableDataFromJsonString(inputValue, tables);
			}
			// Execution comes after all inputs are set, since the function reads them during the
			// call.
			executeFunction(func, des);
			
			JCoTable choosedTable;
			boolean isExportPara = false;
			JCoField temp = null;
			String exportChoosedType = "";
			JCoParameterList exports = func.getExportParameterList();
			// temp keeps the last field visited. It identifies the chosen export only when
			// isExportPara was set, because the loop breaks on the match.
			if (exports != null) {
				JCoFieldIterator it = exports.getFieldIterator();
				while (it.hasNextField()) {
					temp = it.nextField();
					if (ComparatorUtils.equals(temp.getName(), tableChoosed)) {
						isExportPara = true;
						exportChoosedType = temp.getTypeAsString();
						break;
					} 
				}
			}
			if (isExportPara) {
				if (outputs != null) {
					getBapiExportOutput(temp, outputs, exports, tableChoosed);
				}
				// Here a structure is recognised by its type string "STRUCTURE"; its values are
				// read by the names in outnames.
				if (tableData != null && ComparatorUtils.equals(exportChoosedType, "STRUCTURE")) {
					JCoStructure struct = exports.getStructure(tableChoosed);
					saveStructData(struct, outnames, tableData);
				} else if (tableData != null) {
					// A non-structure export becomes one single-element row holding its raw value.
					Object[] objs = new Object[1];
					objs[0] = exports.getValue(tableChoosed);
					tableData.add(objs);
				}
			} else {
				// Without a matching export, the name must be a table parameter. Its rows are
				// counted after execution, so they hold the returned data.
				choosedTable = tables.getTable(tableChoosed);				
				int rowsNum = choosedTable.getNumRows();
				// The outputs null check sits in the loop condition, so no columns are described
				// when outputs is null.
				for (int i = 0; outputs != null && i < choosedTable.getFieldCount(); i++) {
					SAPOutput sapOutput = new SAPOutput();
					sapOutput.setNo(Integer.toString(i+1));
					sapOutput.setColName(choosedTable.getMetaData().getName(i));
					String type = choosedTable.getMetaData().getTypeAsString(i);
					sapOutput.setType(type);
					String t = (String) TYPEMAP.get(type);
					sapOutput.setDataType(t == null ? "INVALID" : t);
					outputs.add(sapOutput);
				}
				if (tableData != null) {
					 // Copies every returned row, with as many cells as outnames has entries.
					 saveTableData(choosedTable, rowsNum, outnames, tableData);	
				}
			}
			
		} finally{
			quitConnection(repository);
		}
	}
	
	//从json中获取数据, 并放入到JCoTable中
	private static void saveTableDataFromJsonString(Map inputValue, JCoParameterList tables) {
		// For each map key that names a table parameter, parses a JSON value of the form
		// {"data":[{...},...]} and writes one table row per array element.
		Iterator it = inputValue.keySet().iterator();
		
		while(it.hasNext()){
			String key = it.next().toString();
			JCoFieldIterator filedIterator = tables.getFieldIterator();
			while(filedIterator.hasNextField()){
				if(ComparatorUtils.equals(filedIterator.nextField().getName(), key)){
					try {
						JCoTable table = tables.getTable(key);
						String valueStr = inputValue.get(key).toString();
						// An empty string leaves the table untouched.
						if(valueStr.length() > 0){
							JSONObject ob = new JSONObject(valueStr);
							JSONArray ja = ob.getJSONArray("data");
							List<String> columnNames = new ArrayList<String>();
							// Column names come from the keys of the first element only. For
							// {"data":[{"MATNR":"1","WERKS":"A"}]}, each row sets MATNR and WERKS
							// as strings. An empty data array throws here, and the error is
							// logged.
							Iterator ite = ja.getJSONObject(0).keys();
							while(ite.hasNext()){
								columnNames.add(ite.next().toString());
							}
							
							for(int i = 0; i < ja.length(); i++){
								JSONObject jo = ja.getJSONObject(i);
								// Row i is inserted and then made current, so the setValue calls
								// below target it.
								table.insertRow(i);
								table.setRow(i);
								for(int j = 0; j < columnNames.size(); j++){
									String columnName = columnNames.get(j);
									String temp = jo.getString(columnName);
									table.setValue(columnName, temp);
								}
							}
						}
					} catch (Exception e) {
						FRLogger.getLogger().error(e.getMessage(), e);
					}
				}
			}
		}
	}

	/**
	 * Builds one Object[] per row. Cells are read by column index 0 to columnNames.length-1; the
	 * names supply only the count. Null values become "".
	 */
	private static void saveTableData(JCoTable choosedTable, int rowsNum, String[] columnNames, List tableData) throws Exception {
		
		for (int i=0; i<rowsNum; ++i) {
			Object[] objs = new Object[columnNames.length];
			for (int j=0; j<columnNames.length; ++j) {
				// The cursor must sit on row i before getValue, because getValue reads from the
				// current row.
				choosedTable.setRow(i);
				objs[j] = (Object) choosedTable.getValue(j);
				if (objs[j] == null) {
					objs[j] = "";
				}
			}
			tableData.add(objs);
		}	
	}	
	/**
	 * Adds exactly one row: each component is read by name in the order of columnNames, and nulls
	 * are replaced by "".
	 */
	private static void saveStructData(JCoStructure choosedStruct, String[] columnNames, List tableData) throws Exception {
		
			Object[] objs = new Object[columnNames.length];
			for (int j=0; j<columnNames.length; ++j) {
				objs[j] = (Object) choosedStruct.getValue(columnNames[j]);
				if (objs[j] == null) {
					objs[j] = "";
				}
			}
			tableData.add(objs);
	}
	



	/**
	 * Returns null after logging if the connection or the function template cannot be obtained.
	 */
	public static String[] getBapiTablesNameByCon(String connectionName, String bapiName) {
		try {
			return getBapiTablesName4DifferentJDK(connectionName, bapiName);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Same error handling as the table-name wrapper: the error is logged and null is returned.
	 */
	public static String[] getBapiExportParasNameByCon(String connectionName, String bapiName) {
		try {
			return getBapiExportParasName4DifferentJDK(connectionName, bapiName);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Copies values from the map into the import list for each import field whose name is a key.
	 * Map keys that are not import fields are ignored.
	 */
	private static void setBapiInput(JCoParameterList input, Map valueMap) throws Exception{
		try{
			if(input == null) return;
			int fieldCount = input.getFieldCount();
			String[] inputFields = new String[fieldCount];
			// The field names are collected first, so the second loop can look them up in the map
			// by name.
			for (int i=0; i<fieldCount; i++) {
				JCoMetaData metaData = input.getMetaData();
				String name = metaData.getName(i);
				inputFields[i] = name;
			}
			for (int i = 0; i < fieldCount; i++){
				if(valueMap.containsKey(inputFields[i])){
					Object value = valueMap.get(inputFields[i]);
					// Structure inputs arrive as JSON with a "data" array. They are turned into a
					// filled JCoStructure before being set.
					if(ComparatorUtils.equals(input.getClassNameOfValue(inputFields[i]), "com.sap.conn.jco.JCoStructure")){
						JSONObject jo = new JSONObject(value.toString());
						JSONArray ja = jo.getJSONArray("data");
						value = setStructureValue(input.getStructure(inputFields[i]), ja);
					}
					// A formula value is evaluated with a new Calculator, using its string form,
					// and the result is set in its place.
					if (value instanceof FormulaProvider) {
						value = Calculator.createCalculator().eval(String.valueOf(value));
					}
					input.setValue(inputFields[i], value);
				}
			}
		} catch(Exception e){
			FRLogger.getLogger().error(e.getMessage(), e);
		}
	}
	
	/**
	 * Fills a structure from the first object of the array. Nested structures recurse on the JSON
	 * array stored under their field name; other fields are set from string values. For example,
	 * [{"A":"1","SUB":[{"B":"2"}]}] sets A to "1" and SUB.B to "2".
	 */
	private static JCoStructure setStructureValue(JCoStructure struct, JSONArray ja){
		try{
			JCoFieldIterator it = struct.getFieldIterator();
			JSONObject jo = ja.getJSONObject(0);
			while(it.hasNextField()){
				JCoField temp = it.nextField();
				String fieldName = temp.getName();
				String type = struct.getClassNameOfValue(fieldName);
				if(ComparatorUtils.equals(type, "com.sap.conn.jco.JCoStructure")){
					JCoStructure sonStruct = struct.getStructure(fieldName);
					JSONArray sonJa = jo.getJSONArray(fieldName);
					struct.setValue(fieldName, setStructureValue(sonStruct, sonJa));
				}else{
					struct.setValue(fieldName, jo.getString(fieldName));
				}
			}
		} catch(Exception e){
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return struct;
	}
	
	/**
    * 获取透明表的所有列名
    */
   public static String[] getTransparentTableColumnNames(String connectionName, String tableName){
		try {
			JCoDestination des = getConnection(connectionName);
			JCoRepository repository = getRepository(des);
			// RFC_READ_TABLE is run with only QUERY_TABLE set, so the result of interest is the
			// FIELDS table describing the table's columns.
			JCoFunctionTemplate funcT = repository.getFunctionTemplate("RFC_READ_TABLE");
			JCoFunction func = funcT.getFunction();
			
			//设置查询条件
			JCoParameterList input = func.getImportParameterList();
			JCoParameterList tables = func.getTableParameterList();
			JCoTable tableFields = tables.getTable("FIELDS");
			input.setValue("QUERY_TABLE", tableName);
				
			//执行bapi		
			executeFunction(func, des);
				
			// Each FIELDS row describes one column, and the value in column 0 of that row is taken
			// as the column name.
			int rowsNum = tableFields.getNumRows();
			String[] columnNames = new String[rowsNum];
			for(int i = 0; i < rowsNum; i++){
				tableFields.setRow(i);
				String name = tableFields.getString(0); 
				columnNames[i] = name;
			}
			quitConnection(repository);
			return columnNames;
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return null;
		}
   }
   
	   /**
		 * 获取透明表数据
		 * @throws Exception 
		 */
	   public static void getTransparentTable(String connectionName, String tableName, String[] whereClaus, String[] selectClaus, List data) throws Exception{
		   	// Reads rows of a table through RFC_READ_TABLE. WHERE texts and selected field names
		   	// are passed as input tables, and each returned DATA line is split into a String[]
		   	// appended to data.
		   	JCoDestination des = getConnection(connectionName);
		   	JCoRepository repository = getRepository(des);
		   	
		   	try {
				JCoFunctionTemplate funcT = repository.getFunctionTemplate("RFC_READ_TABLE");
				JCoFunction func = funcT.getFunction();
				//设置查询条件
				JCoParameterList input = func.getImportParameterList();
				setValueOfInput(input, tableName);
				
				JCoParameterList tables = func.getTableParameterList();
				JCoTable tableOptions = tables.getTable("OPTIONS");
				JCoTable tableFields = tables.getTable("FIELDS");
				JCoTable tableData = tables.getTable("DATA");
				// The clauses must be written before executeFunction, since the function reads
				// OPTIONS and FIELDS when it runs.
				setClauses(tableOptions, tableFields, tableData, whereClaus, selectClaus);
				//执行bapi
				executeFunction(func, des);
				saveTableData(tableData, data);
		   	} finally{
		   		quitConnection(repository);
		   	}
	   }
	   
	   /**
	    * Sets the table to query, the row-count limit sent as ROWCOUNT, and the delimiter.
	    */
	   private static void setValueOfInput(JCoParameterList input, String tableName) throws Exception{
			input.setValue("QUERY_TABLE", tableName);
			input.setValue("ROWCOUNT", "100000000");
			// The delimiter has to be "|", because addRow splits the returned lines on that
			// character.
			input.setValue("DELIMITER", "|");
	   }
	   
	   /**
	    * Each WHERE string becomes one OPTIONS row in its TEXT column, and each selected name
	    * becomes one FIELDS row. Null arrays add nothing.
	    */
	   private static void setClauses(JCoTable tableOptions, JCoTable tableFields, JCoTable tableData, String[] whereClaus, String[] selectClaus) throws Exception{
			//include where claus and select claus
			if(whereClaus != null){
				for (int i=0; i<whereClaus.length; i++) {
					tableOptions.appendRow();
					tableOptions.setValue("TEXT", whereClaus[i]);
				}
			}
			if(selectClaus != null){
				// DATA is cleared only when a field selection is given.
				tableData.clear();
				for (int i=0; i<selectClaus.length; i++) {
					tableFields.appendRow();
					tableFields.setValue("FIELDNAME", selectClaus[i]);
				}
			}
	   }

	   
	   /**
	    * Reads each DATA row's first record field as one delimited line and splits it into cells.
	    * Each row is stored as a new String[].
	    */
	   public static void saveTableData(JCoTable tableData, List data) throws Exception{
		   //存放行数据
		   ArrayList row = new ArrayList();
			
		   int numRows = tableData.getNumRows();
		   // The guard is needed because the do-while reads a row before checking nextRow, so an
		   // empty table would otherwise be read once.
		   if ( numRows > 0 ){
			    boolean tg = true;
				do{
					row.clear();
					JCoRecordFieldIterator fieldIter = tableData.getRecordFieldIterator();
					// Only the first record field is read, because that field carries the whole
					// delimited line.
					JCoRecordField field = fieldIter.nextRecordField();
					String line = field.getString();

					int posFrom = 0;
					addRow(posFrom, line, row);
					// row is reused for every line, so it is copied into a new array before the
					// next clear.
					data.add(row.toArray(new String[0]));
					tg = tableData.nextRow();
				}while(tg);
		   }  
	   }
	   
	   /**
	    * Splits line on "|" from posFrom onward, trims each piece and appends it to row. For "A |B
	    * " with posFrom 0, "|" is found at index 2, giving "A"; posFrom becomes 3, no further "|"
	    * is found, "B" is added and the loop ends.
	    */
	   private static void addRow(int posFrom, String line, ArrayList row) {
	   	while(true) {
				int posTo = line.indexOf("|", posFrom);
				String s;
				if (posTo < 0) {
					s = line.substring(posFrom);
				} else {
					s = line.substring(posFrom, posTo);
					posFrom = posTo + 1;
				}
				s = s.trim();
				row.add(s);
				// A delimiter was found, so the loop continues with the text after it.
				if (posTo > 0) {
					continue;
				}
				break;
			}
		}
	   
	   /**
	    * 通过EXTRACT_TABLE_DATA获取表数据
	    * @throws Exception
	    */
	   
	   public static void extractTableData(String connectionName, String[] selectClausV6, String[] fromClausV6, String[] whereClausV6, List tableData) throws Exception{
		   // Runs EXTRACT_TABLE_DATA with FROM, field and optional WHERE clauses as input tables,
		   // then parses the DATA lines into tableData.
		   JCoDestination des = getConnection(connectionName);
		   JCoRepository repository = getRepository(des);
		   
		   try {
			   JCoFunctionTemplate funcT = repository.getFunctionTemplate("EXTRACT_TABLE_DATA");
			   JCoFunction func = funcT.getFunction();
			   
			   JCoParameterList tables = func.getTableParameterList();
			   populateTable(tables, "FROMCLAUSE", fromClausV6);
			   populateTable(tables, "FIELDS", selectClausV6);
				// WHERECLAUSE is filled only for a non-empty array; FROMCLAUSE and FIELDS are
				// always populated.
				if(whereClausV6 != null && whereClausV6.length > 0){
					populateTable(tables, "WHERECLAUSE", whereClausV6);
				}
				//执行bapi
				executeFunction(func, des);
				JCoTable data = tables.getTable("DATA");
				saveDataForV6(data, tableData);	
				
		   } finally{
			   quitConnection(repository);
		   }
	   }
	   
	   /**
	    * Appends one row per value and writes each value into column 0, moving forward with
	    * nextRow until it returns false.
	    */
	   private static void populateTable(JCoParameterList tables, String tableName, String[] tableValues) throws Exception{
			JCoTable table = null; 
			int i = 0;
			try {
				table = tables.getTable(tableName);
				table.appendRows(tableValues.length);
				boolean tg = true;
				do{
					table.setValue(0, tableValues[i]);
					i++;
					tg = table.nextRow();
				}while(tg);
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
	   }
	   
	   
	   /**
	    * Works like the RFC_READ_TABLE parser, but starts splitting each line at index 1.
	    */
	   private static void saveDataForV6(JCoTable data, List tableData) throws Exception{	
		   //存放行数据
		   ArrayList row = new ArrayList();
			
		   int numRows = data.getNumRows();
		   if ( numRows > 0 ){
			    boolean tg = true;
				do{
					row.clear();
					JCoRecordFieldIterator fieldIter = data.getRecordFieldIterator();
					JCoRecordField field = fieldIter.nextRecordField();
					String line = field.getString();

					// Starting at 1 skips the line's first character. For "|A |B", "|" is found at
					// index 3, giving "A", and the rest gives "B", so the row becomes ["A","B"].
					int posFrom = 1;
					addRow(posFrom, line, row);
					tableData.add(row.toArray(new String[0]));
					tg = data.nextRow();
				}while(tg);
		   }  
	   }

}
