/*
 * Talks to a FineBI server over HTTP and turns report-side selections into the JSON requests that
 * server expects. Each remote call builds a parameter map with op, credentials and a cmd value,
 * and sends it through getResponseMessage to the URL held in path, which is built from the host
 * settings the first time it is needed. Session calls (create, update, close) wrap the metadata
 * queries for packages, targets, fields and dimensions. The create* methods then match dotted
 * "table.field" selection strings against the returned field lists, by their display names, to
 * build target, dimension and condition objects. Connection settings round-trip through readXML
 * and writeXML under FINEBI_TAG.
 */
package com.fr.data.impl.multidimensional.finebi;

import com.fr.base.ParameterHelper;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.Connection;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.http.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FineBiCubeDatabaseConnection implements Connection{
	
	/**
	 * Codes written to the "type" key of target objects; BI_TARGET_NUMBER (0) is also compared
	 * against a field's field_type in createSelectConditions to pick the numeric condition path.
	 */
	public final static int BI_TARGET_NUMBER = 0;
	public final static int BI_TARGET_COUNT = 4;
	
	public final static int BI_SUMMARY_SUM = 0;
	
	public final static int BI_SORT_ASC = 0;
	public final static int BI_SORT_DESC = 1;
	
	/**
	 * Date grouping codes chosen in createDimensions from the optional third part of a dimension
	 * selection.
	 */
	public final static int BI_DATEGROUP_YMD = 0;
	public final static int BI_DATEGROUP_Y = 1;
	public final static int BI_DATEGROUP_S = 2;
	public final static int BI_DATEGROUP_M = 3;
	public final static int BI_DATEGROUP_W = 4;
	
	public final static String FINEBI_TAG = "FINEBIDatabaseAttr";
	
	/**
	 * Condition type codes that dealWithStringField writes for compare codes 10, 11, 6 and 8 in
	 * that order.
	 */
	private static final int BI_STRING_TYPE_LIKE = 4;
	private static final int BI_STRING_TYPE_NOTLIKE = 5;
	private static final int BI_STRING_TYPE_START = 6;
	private static final int BI_STRING_TYPE_END = 7;
	
	/**
	 * Connection settings that readXML, writeXML and equals all cover; all start as empty strings
	 * rather than null.
	 */
	private String hostName = StringUtils.EMPTY;
	private String conPort = StringUtils.EMPTY;
	private String webName = StringUtils.EMPTY;
	private String servletName = StringUtils.EMPTY;
	private String user = StringUtils.EMPTY;
	private String password = StringUtils.EMPTY;
	/**
	 * Full request URL ending in "?"; getResponseMessage builds it from the settings above only
	 * when it is blank, so a value given through setPath wins.
	 */
	private String path = StringUtils.EMPTY;

	
	public FineBiCubeDatabaseConnection() {
		super();
	}

	public FineBiCubeDatabaseConnection(String hostname, String conport,
			String webname, String servlet, String user, String password) {
		super();
		this.hostName = hostname;
		this.conPort = conport;
		this.webName = webname;
		this.servletName = servlet;
		this.user = user;
		this.password = password;
	}

	/**
	 * Reads contents from xml reader.
	 * @param reader the xml reader
	 */
	public void readXML(XMLableReader reader) {
        // Only a child node named FINEBI_TAG is read; an attribute missing from the XML leaves the
        // current field value in place.
        if (reader.isChildNode()){
            String tmpVal = null;
            if (FINEBI_TAG.equals(reader.getTagName())) {
                if ((tmpVal = reader.getAttrAsString("hostname", null)) != null) {
                	this.setHostName(tmpVal);
                }
                if ((tmpVal = reader.getAttrAsString("conport", null)) != null) {
                	this.setConPort(tmpVal);
                }
                if ((tmpVal = reader.getAttrAsString("webname", null)) != null) {
                	this.setWebName(tmpVal);
                }
                if ((tmpVal = reader.getAttrAsString("servletname", null)) != null) {
                	this.setServletName(tmpVal);
                }
                if ((tmpVal = reader.getAttrAsString("user", null)) != null) {
                	this.setUser(tmpVal);
                }
                if ((tmpVal = reader.getAttrAsString("password", null)) != null) {
                	// The stored attribute is passed through CodeUtils.passwordDecode before it is
                	// kept.
                	this.setPassword(CodeUtils.passwordDecode(tmpVal));
                }
            }
        }
	}
	
    /**
     * Writes contents to xml writer.
     * @param writer the xml writer
     */
	public void writeXML(XMLPrintWriter writer) {
        // Writes every setting as an attribute of a single FINEBI_TAG element, with password
        // written as the field holds it.
        writer.startTAG(FINEBI_TAG)
                .attr("hostname",hostName)
                .attr("conport",conPort)
                .attr("webname",webName)
                .attr("servletname",servletName)
                .attr("user",user)
                .attr("password",password);
        writer.end();
	}
	
    public void setOriginalCharsetName(String originalCharsetName) {
    	
    }

    /**
     * New charset name to encode.
     * @return The charset name.
     */
    public String getNewCharsetName() {
        return null;
    }

    /**
     * New charset name to encode.
     * @param newCharsetName The charset name.
     */
    public void setNewCharsetName(String newCharsetName) {
    	
    }
    
	/**
	 * Get the driver of the connection.
	 *
	 * @return the driver of connection.
	 */
	public String getDriver() {
		return null;
	}
	
	public void testConnection() throws Exception{
		// An answer of "ERROR_LOGIN" or "-1" is turned into an exception, and any other answer
		// counts as success. Failures from the HTTP request itself propagate to the caller.
		Map<String, String> para = new HashMap<String, String>();
		para.put("op","fr_bi_third");
		para.put("fsusername",user);
		para.put("fspassword",password);
		para.put("cmd","test_connection");
		
		String res = getResponseMessage(para);

		if(ComparatorUtils.equals(res, "ERROR_LOGIN")){
			throw new Exception("ERROR_LOGIN");
		}
		if(ComparatorUtils.equals(res, "-1")){
			throw new Exception("CONNECT REFUSED");
		}
		
	}
	
	/**
	 * Returns the server's "sessionID" value, null when the JSON lacks that key, or an empty
	 * string on any failure. The RuntimeExceptions thrown below are caught by the same catch, so
	 * callers never see them, only the logged message and the empty result.
	 */
	public String createSessionID(){
		
		String sessionID = null;
		
		Map<String, String> para = new HashMap<String, String>();
		para.put("op","fr_bi_third");
		para.put("fsusername",user);
		para.put("fspassword",password);
		para.put("cmd","create_session");
		
		String res;
		try {
			res = getResponseMessage(para);

			if(ComparatorUtils.equals(res, "ERROR_LOGIN")){
				throw new RuntimeException("ERROR_LOGIN");
			}
			if(ComparatorUtils.equals(res, "ERROR_CREATE_SESSION")){
				throw new RuntimeException("ERROR_CREATE_SESSION");
			}
			if(ComparatorUtils.equals(res, "-1")){
				throw new RuntimeException("CONNECT REFUSED");
			}
			
			JSONObject jo = new JSONObject(res);
			sessionID = jo.optString("sessionID", null);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
			sessionID = StringUtils.EMPTY;
		}
		return sessionID;
	}
	
	/**
	 * Uses path as it stands, so the URL must already have been built by an earlier
	 * getResponseMessage call or set through setPath. Any HTTP status other than 200 is thrown.
	 */
	public void closeConnection(String sessionID) throws Exception{
		Map<String, String> para = new HashMap<String, String>();
		para.put("op","fr_bi_third");
		para.put("fsusername",user);
		para.put("fspassword",password);
		para.put("cmd","close_session");
		para.put("sessionID",sessionID);
		
		HttpClient httpGet = new HttpClient(path,para);
		
		int statusCode = httpGet.getResponseCode();
		if (statusCode != HttpURLConnection.HTTP_OK) {
			throw new Exception("Method failed: " + statusCode);
		}
	}
	
	/**
	 * Refreshes an existing session. As with closeConnection, it relies on path already being set
	 * and throws on any status other than 200.
	 */
	public void updateConnection(String sessionID) throws Exception{
		Map<String, String> para = new HashMap<String, String>();
		para.put("op","fr_bi_third");
		para.put("fsusername",user);
		para.put("fspassword",password);
		para.put("cmd","update_session");
		para.put("sessionID",sessionID);
		
		HttpClient httpGet = new HttpClient(path,para);
		int statusCode = httpGet.getResponseCode();
		if (statusCode != HttpURLConnection.HTTP_OK) {
			throw new Exception("Method failed: " + statusCode);
		}
	}
	/**
	 * get all packages.
	 */
	public JSONArray getAllPackages() throws Exception{
		// Opens a new session for each call. If creation fails, the empty session id is still sent
		// and the server's answer decides the result.
		String sessionID = createSessionID();

		Map<String, String> para = new HashMap<String, String>();
		para.put("op","fr_bi_third");
		para.put("fsusername",user);
		para.put("fspassword",password);
		para.put("cmd","get_all_package");
		para.put("sessionID",sessionID);

		return getJSONData(para);
		
	}
	
	/**
	 * get all targets
	 */
	public JSONArray getAllTargets(String packageName){
		// Always opens a fresh session before delegating.
		String sessionID = createSessionID();
		return getAllTargets(packageName, sessionID);
	}
	
	/**
	 * get all targets
	 */
	public JSONArray getAllTargets(String packageName, String sessionID){
		// A blank package name gives null before any request is made. A blank session id starts a
		// new session, and any other id is refreshed first. Failures in that step are only logged,
		// and the query is sent anyway.
		if(StringUtils.isBlank(packageName)){
			return null;
		}
		try {
			if(StringUtils.isBlank(sessionID)){
				sessionID = createSessionID();
			}
			else{
				updateConnection(sessionID);
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		
		Map<String, String> para = new HashMap<String, String>();
		para.put("op","fr_bi_third");
		para.put("fsusername",user);
		para.put("fspassword",password);
		para.put("cmd","get_all_targets");
		para.put("sessionID",sessionID);
		para.put("package_name",packageName);
		
		return getJSONData(para);
	}
	
	/**
	 * get All dimensions
	 * @param packageName
	 * @param targets
	 * @return
	 */
	public JSONArray getAllDimensions(String packageName, String targets){
		String sessionID = createSessionID();
		return getAllDimensions(packageName, targets, sessionID);
	}
	
	/**
	 * get All dimensions
	 * @param packageName
	 * @param targets
	 * @param sessionID
	 * @return
	 */
	public JSONArray getAllDimensions(String packageName, String targets, String sessionID){
		// Both arguments must be non-blank, or null is returned. The session is refreshed here,
		// and createTargets refreshes it again through getAllTargets. If building the targets
		// throws, tgs stays null, the "targets" parameter is sent as null, and the query still
		// runs.
		if(StringUtils.isBlank(packageName) || StringUtils.isBlank(targets)){
			return null;
		}
		String tgs = null;

		try {
			updateConnection(sessionID);
			tgs = createTargets(targets, packageName, sessionID).toString();
		} catch (JSONException e) {
			tgs = null;
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		
		Map<String, String> para = new HashMap<String, String>();
		para.put("op","fr_bi_third");
		para.put("fsusername",user);
		para.put("fspassword",password);
		para.put("cmd","get_all_dimensions");
		para.put("sessionID",sessionID);
		para.put("package_name",packageName);
		para.put("targets",tgs);
		
		return getJSONData(para);
	}
	
	public JSONArray getAllFields(String packageName){
		String sessionID = createSessionID();
		return getAllFields(packageName, sessionID);
	}
	
	/**
	 * Follows the same session handling as getAllTargets(String, String): a blank id creates a
	 * session, otherwise the session is refreshed, and errors are logged and ignored.
	 */
	public JSONArray getAllFields(String packageName, String sessionID){
		if(StringUtils.isBlank(packageName)){
			return null;
		}
		try {
			if(StringUtils.isBlank(sessionID)){
				sessionID = createSessionID();
			}
			else{
				updateConnection(sessionID);
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		
		Map<String, String> para = new HashMap<String, String>();
		para.put("op","fr_bi_third");
		para.put("fsusername",user);
		para.put("fspassword",password);
		para.put("cmd","get_all_fields");
		para.put("sessionID",sessionID);
		para.put("package_name",packageName);
		
		return getJSONData(para);
	}
	
	/**
	 * The selection string is comma separated. An entry with no dot is doubled so it still has a
	 * table and a field part. For example "Orders,Sales.Amount" becomes ["Orders.Orders",
	 * "Sales.Amount"]. When the package's targets expose any fields, selections are matched field
	 * by field. Otherwise each one is matched by table name only and becomes a count target.
	 */
	public JSONArray createTargets(String selectTargets, String packageName, String sessionID) throws JSONException{
		String[] selectTgs = selectTargets.split(",");
		for(int i = 0; i < selectTgs.length; i++){
			String[] tgLevel = selectTgs[i].split("\\.");
			if(tgLevel.length < 2){
				selectTgs[i] = tgLevel[0] + "." + tgLevel[0];
			}
		}
		JSONArray jsTarget = new JSONArray();
		
		JSONArray allTargets = getAllTargets(packageName, sessionID);
		// Flattening the "fields" arrays of every target decides which branch below runs.
		JSONArray allFields = getAllFieldDatas(allTargets);
		if(allFields.length() > 0){
			getTargetFromAllFields(allFields, selectTgs, jsTarget);
		}else{
			getTargetFromAllTargets(selectTgs, allTargets, jsTarget);
		}
		return jsTarget;
	}

	/**
	 * Produces at most one count target per selection, from the first target whose table_name
	 * equals the part before the dot. Selections with no matching table add nothing.
	 */
	private void getTargetFromAllTargets(String[] selectTgs,
			JSONArray allTargets, JSONArray jsTarget) throws JSONException {
		for(int i = 0; i < selectTgs.length; i++){
			JSONObject _temp;
			String[] levels = selectTgs[i].split("\\.");
			String tableName = levels[0];
			for(int j = 0, len = allTargets.length(); j < len; j++){
				_temp = allTargets.getJSONObject(j);
				if(ComparatorUtils.equals(_temp.opt("table_name"), tableName)){
					// Removes the "fields" array from the target object in allTargets itself
					// before embedding it, so the caller's array is changed too.
					_temp.remove("fields");
					JSONObject jo = new JSONObject();
					jo.put("type", BI_TARGET_COUNT);
					jo.put("table_infor", _temp);
					jsTarget.put(jo);
					break;
				}
			}
		}
	}

	/**
	 * Works in two passes. The first keeps, per selection, the first field whose display table and
	 * field names match. A second part equal to the localized "Record-Number" text matches the
	 * first field of that table. The second pass turns each kept field into a target object.
	 * selectFields and selectNames stay index-aligned because both are appended together.
	 */
	private void getTargetFromAllFields(JSONArray allFields,
			String[] selectTgs, JSONArray jsTarget) throws JSONException {
		JSONArray selectFields = new JSONArray();
		JSONArray selectNames = new JSONArray();
		for(int i = 0; i < selectTgs.length; i++){
			String[] levels = selectTgs[i].split("\\.");
			for(int j = 0; j < allFields.length(); j++){
				JSONObject currentJO = allFields.getJSONObject(j);
				boolean isSameTable = (ComparatorUtils.equals(getEscapeName(currentJO, "table_name"), levels[0]));
				// The Record-Number comparison ignores the field name, so any field of the right
				// table satisfies it.
				boolean isSameField = (ComparatorUtils.equals(getEscapeName(currentJO, "field_name"), levels[1])
						|| ComparatorUtils.equals(levels[1], Inter.getLocText("Record-Number")));
				if(isSameTable && isSameField){
					selectFields.put(currentJO);
					selectNames.put(selectTgs[i]);
					break;
				}
			}
		}
		for(int i=0; i < selectFields.length(); i++){
			// selectNames always receives the selection string, so the field_name fallback is only
			// taken when that string is blank.
			String name = StringUtils.isBlank(selectNames.optString(i)) ? 
					selectFields.getJSONObject(i).optString("field_name", null)
					: selectNames.optString(i);
			JSONObject jo = new JSONObject();
			jo.put("name", name);
			
			// The name keeps its "table.field" form from createTargets, so levels[1] exists here.
			String[] levels = name.split("\\.");
			if (ComparatorUtils.equals(levels[1], Inter.getLocText("Record-Number"))) {
				createJsonObjectRecordNumber(jo, selectFields.getJSONObject(i));
			} else {
				jo.put("type", BI_TARGET_NUMBER);
				jo.put("statistics_element", selectFields.getJSONObject(i));
				// Plain fields become numeric targets summed with BI_SUMMARY_SUM; Record-Number
				// selections become count targets instead.
				jo.put("summary", BI_SUMMARY_SUM);
			}
			jsTarget.put(jo);
		}
	}

	/**
	 * Copies the field's top-level keys into a new object, so table_infor does not share the
	 * JSONObject that selectFields holds.
	 */
	private void createJsonObjectRecordNumber(JSONObject jo, JSONObject field)
			throws JSONException {
		JSONObject ja = new JSONObject();
		Iterator i = field.keys();
		while(i.hasNext()) {
			String key = (String) i.next();
			ja.put(key, field.opt(key));
		}
		jo.put("type", BI_TARGET_COUNT);
		jo.put("table_infor", ja);
	}

	/**
	 * Prefers the "<name>_text" value when it is present and not blank, and otherwise falls back
	 * to the plain value, trimming the result. For example, {"table_name":"t1","table_name_text":"
	 * Orders "} gives "Orders". If both keys are absent, the result is "".
	 */
	public static String getEscapeName(JSONObject jo, String name) {
		String tbName = jo.optString(name, "");
		String res;
		try {
			String escapeName = jo.getString(name + "_text");
			res = StringUtils.isNotBlank(escapeName) ? escapeName : tbName;
		} catch (JSONException e) {
			res = tbName;
		} 
		return StringUtils.isEmpty(res) ? "" : res.trim();
	}

	/**
	 * Concatenates the "fields" array of each target in order. A target without such an array is
	 * logged and skipped, so the result may be shorter than expected but is never null.
	 */
	public JSONArray getAllFieldDatas(JSONArray allTargets) {
		JSONArray allFields = new JSONArray();
		for(int i = 0; i < allTargets.length(); i++){
			JSONArray cField;
			try {
				cField = allTargets.getJSONObject(i).getJSONArray("fields");
				for(int j = 0; j < cField.length(); j++){
					allFields.put(cField.getJSONObject(j));
				}
			} catch (JSONException e) {
				FRLogger.getLogger().error(e.getMessage());
			}
		}
		return allFields;
	}
	
	/**
	 * create selected select dimensions;
	 * @param selectdimensions
	 * @param dimensionData
	 * @return
	 * @throws JSONException 
	 */
	public JSONArray createDimensions(String selectdimensions, JSONArray dimensionData) throws JSONException{
		// Returns null for a blank selection. Otherwise the result has exactly one entry per
		// comma-separated selection, and an unmatched selection still adds an empty object so
		// positions line up with the input.
		if(StringUtils.isBlank(selectdimensions)){
			return null;
		}
		String[] selectDms = selectdimensions.split(",");
		JSONArray allSelectDmDatas = new JSONArray();
		JSONArray allDms = getAllFieldDatas(dimensionData);
		
		for(int i = 0; i < selectDms.length; i++){
			// Each selection is "table.field" or "table.field.group". The table and field parts
			// are compared against display names from getEscapeName.
			String[] levelData = selectDms[i].split("\\.");
			JSONObject jo = new JSONObject();
			for(int j = 0; j < allDms.length(); j++){
				JSONObject currentJO = allDms.getJSONObject(j);
				boolean isSameDm = ComparatorUtils.equals(getEscapeName(currentJO, "table_name"), levelData[0]);
				if(isSameDm && ComparatorUtils.equals(getEscapeName(currentJO, "field_name"), levelData[1])){
					jo.put("name", selectDms[i]);
					jo.put("type", currentJO.get("field_type"));
					jo.put("statistics_element", currentJO);
					// Every matched dimension is sorted ascending.
					jo.put("sort", new JSONObject().put("type", BI_SORT_ASC));
					// A third part selects the date grouping by its localized name. For example,
					// "Orders.Date.<localized Month>" sets group to BI_DATEGROUP_M (3). An
					// unrecognised third part falls back to BI_DATEGROUP_YMD (0), and two-part
					// selections get no "group" key.
					if(levelData.length == 3){
						int dataGroup;
						if(ComparatorUtils.equals(levelData[2], Inter.getLocText("Year"))){
							dataGroup = BI_DATEGROUP_Y;
						}
						else if(ComparatorUtils.equals(levelData[2], Inter.getLocText("Month"))){
							dataGroup = BI_DATEGROUP_M;
						}
						else if(ComparatorUtils.equals(levelData[2], Inter.getLocText("Quarter"))){
							dataGroup = BI_DATEGROUP_S;
						}
						else if(ComparatorUtils.equals(levelData[2], Inter.getLocText("Sche-Week"))){
							dataGroup = BI_DATEGROUP_W;
						}
						else{
							dataGroup = BI_DATEGROUP_YMD;
						}
						jo.put("group", dataGroup);
					}
					break;
				}
			}
			allSelectDmDatas.put(jo);
		}
		return allSelectDmDatas;
	}
	
	/**
	 * Builds an "and" group with one condition per field. A tree node counts as one field, and a
	 * list contributes its join-field count. Each field's first edit value is read as
	 * "table.field" and matched against the flattened condition fields. Its field_type then picks
	 * the numeric (0), string (1) or date (3) handler. Other types keep only field_type and
	 * statistics_element, and an unmatched field adds an empty object.
	 */
	public JSONObject createSelectConditions(XMLATreeNodeField fields, JSONArray allConditions, ParameterProvider[] parameters) throws JSONException{
		if(fields == null){
			return new JSONObject();
		}
		JSONObject jsonOb = new JSONObject();
		jsonOb.put("andor", "and");
		JSONArray allcon = getAllFieldDatas(allConditions);
		JSONArray condition = new JSONArray();
		boolean isTreeField = fields.isNode();
		int size = isTreeField ? 1 : ((XMLAListField)fields).getJoinFieldCount();
		
		try{
			for(int i = 0; i < size; i ++){
				JSONObject jo = new JSONObject();
				for(int j = 0; j < allcon.length(); j++){
					// The current field depends only on i, so it is the same across the inner
					// loop.
					XMLATreeNodeField currentField = isTreeField ? fields : ((XMLAListField)fields).getJoinField(i).getField();
					
					String[] conLevels = currentField.getFirstEditValue().toString().split("\\.");
					JSONObject currentJO = allcon.getJSONObject(j);
					boolean isSameCon = ComparatorUtils.equals(getEscapeName(currentJO, "table_name"), conLevels[0]);
					if(isSameCon && ComparatorUtils.equals(getEscapeName(currentJO, "field_name"), conLevels[1])){
						int field_type = currentJO.getInt("field_type");
						jo.put("field_type", field_type);
						jo.put("statistics_element", currentJO);
						if(field_type == BI_TARGET_NUMBER){
							dealWithNumberField(jo, currentField, parameters);
						}
						else if(field_type == 1){
							dealWithStringField(jo, currentField, parameters);
						}
						else if(field_type == 3){
							dealWithDateField(jo, currentField, parameters);
						}
						
						break;
					}
				}
				condition.put(jo);
			}
		}catch(JSONException e){
			FRLogger.getLogger().error(e.getMessage());
		}
		jsonOb.put("condition", condition);
		return jsonOb;
	}

	/**
	 * Compare codes 12 and 13 map to types 0 and 1 and carry a min/max range in "value". Codes 14
	 * and 15 map to types 2 and 3 with an empty value object. Any other code leaves type 0 with an
	 * empty value.
	 */
	private void dealWithNumberField(JSONObject jo, XMLATreeNodeField field, ParameterProvider[] parameters) throws JSONException {
		int type = 0;
		JSONObject jo_value = new JSONObject();
		if(ComparatorUtils.equals(field.getFirstCompare(), Integer.valueOf(12))){
			type = 0;
			putDataWhenContainOrNot(jo_value, field, parameters);
		}
		else if(ComparatorUtils.equals(field.getFirstCompare(), Integer.valueOf(13))){
			type = 1;
			putDataWhenContainOrNot(jo_value, field, parameters);
		}
		else if(ComparatorUtils.equals(field.getFirstCompare(), Integer.valueOf(14))){
			type = 2;
		}
		else if(ComparatorUtils.equals(field.getFirstCompare(), Integer.valueOf(15))){
			type = 3;
		}
		
		jo.put("type", type);
		jo.put("value", jo_value);
	}

	/**
	 * Needs at least two edit values and two compares. Each bound is closed when its compare code
	 * equals 5.
	 */
	private void putDataWhenContainOrNot(JSONObject jo_value, XMLATreeNodeField field, ParameterProvider[] parameters) throws JSONException {
		Object[] values = field.getEditValues();
		Integer[] compares = field.getCompares();
		
		jo_value.put("min", dealWithNumber(values[0], parameters));
		jo_value.put("closemin", ComparatorUtils.equals(Integer.valueOf(5), compares[0]));
		jo_value.put("max", dealWithNumber(values[1], parameters));
		jo_value.put("closemax", ComparatorUtils.equals(Integer.valueOf(5), compares[1]));
	}

	/**
	 * Normalises a bound to a Double. A Double is returned as is, and an Integer is converted, so
	 * 7 becomes 7.0. Parameters are resolved through ParameterHelper, formulas are evaluated, and
	 * other objects use their text. Null or empty text gives 0.0. Text that is not numeric makes
	 * Double.parseDouble throw NumberFormatException to the caller.
	 */
	private Object dealWithNumber(Object value, ParameterProvider[] parameters) {
		Object number = null;
		if(value instanceof ParameterProvider){
			number = ParameterHelper.analyze4Templatee(value.toString(), parameters);
		}
		else if(value instanceof Double){
			return value;
		}
		else if(value instanceof Integer){
			return Double.parseDouble(value.toString());
		}
		else if(value instanceof FormulaProvider){
			number = evalFormula(parameters, (FormulaProvider)value);
		}
		else if(value != null){
			number = value.toString();
		}
		if(number == null || ComparatorUtils.equals(number.toString(), StringUtils.EMPTY)){
			return Double.valueOf(0);
		}
		else{
			return Double.parseDouble(number.toString());
		}
	}
	
	/**
	 * Evaluates the formula in a fresh Calculator that sees the given parameters. An evaluation
	 * error yields an empty string, which dealWithNumber then reads as 0.0.
	 */
	private String evalFormula(ParameterProvider[] parameters, FormulaProvider result){
		Calculator ca = Calculator.createCalculator();
		ca.pushNameSpace(ParameterMapNameSpace.create(parameters));
		try {
			return String.valueOf(ca.eval(result.getContent()));
		} catch (UtilEvalError e) {
			return StringUtils.EMPTY;
		}
	}

	private void dealWithStringField(JSONObject jo, XMLATreeNodeField field, ParameterProvider[] parameters) throws JSONException {
		int type = 0;
		String value = null;
		
		Integer compare = field.getFirstCompare();
		
		// Only the first edit value is used. A null value becomes the text "null" through
		// String.valueOf.
		Object result = field.getEditValues()[0];
		if(result instanceof FormulaProvider){
			value = evalFormula(parameters, (FormulaProvider)result);
		}
		else if(result instanceof Date){
			value = ((Date)result).toGMTString();
		}
		else if(result instanceof ParameterProvider){
			String valueToString = "${" + ((ParameterProvider)result).getName() + "}";
			value = ParameterHelper.analyze4Templatee(valueToString, parameters);
		}
		else{
			value = String.valueOf(result);
		}
		
		if(ComparatorUtils.equals(compare, Integer.valueOf(12))){
			type = 0;
			// Round brackets are stripped and the rest split on commas, so "(a,b)" is sent as
			// ["a","b"].
			jo.put("value", value.replaceAll("[()]", StringUtils.EMPTY).split(","));
		}
		else if(ComparatorUtils.equals(compare, Integer.valueOf(13))){
			type = 1;
			jo.put("value", value.replaceAll("[()]", StringUtils.EMPTY).split(","));
		}
		else if(ComparatorUtils.equals(compare, Integer.valueOf(10))){
			type = BI_STRING_TYPE_LIKE;
			jo.put("value", value);
		}
		else if(ComparatorUtils.equals(compare, Integer.valueOf(11))){
			type = BI_STRING_TYPE_NOTLIKE;
			jo.put("value", value);
		}
		else if(ComparatorUtils.equals(compare, Integer.valueOf(14))){
			// Codes 14 and 15 set no "value" key. An unlisted compare code leaves type 0 with no
			// value at all.
			type = 2;
		}
		else if(ComparatorUtils.equals(compare, Integer.valueOf(15))){
			type = 3;
		}
		else if(ComparatorUtils.equals(compare, Integer.valueOf(6))){
			type = BI_STRING_TYPE_START;
			jo.put("value", value);
		}
		else if(ComparatorUtils.equals(compare, Integer.valueOf(8))){
			type = BI_STRING_TYPE_END;
			jo.put("value", value);
		}

		jo.put("type", type);
	}

	/**
	 * Uses the same compare-code mapping as dealWithNumberField. Only codes 12 and 13 fill a
	 * start/end range.
	 */
	private void dealWithDateField(JSONObject jo, XMLATreeNodeField field, ParameterProvider[] parameters) throws JSONException {
		int type = 0;
		JSONObject jo_value = new JSONObject();
		
		Integer compare = field.getFirstCompare();		
		if(ComparatorUtils.equals(compare, Integer.valueOf(12))){
			type = 0;
			dealWithDateNumber(jo_value, field, parameters);
		}
		else if(ComparatorUtils.equals(compare, Integer.valueOf(13))){
			type = 1;
			dealWithDateNumber(jo_value, field, parameters);
		}
		else if(ComparatorUtils.equals(compare, Integer.valueOf(14))){
			type = 2;
		}
		else if(ComparatorUtils.equals(compare, Integer.valueOf(15))){
			type = 3;
		}
		
		jo.put("type", type);
		jo.put("value", jo_value);
	}

	/**
	 * "start" is set whenever the first value is non-null. "end" is set only when a second value
	 * exists and is non-null.
	 */
	private void dealWithDateNumber(JSONObject jo_value, XMLATreeNodeField field, ParameterProvider[] parameters) throws JSONException {
		Object[] values = field.getEditValues();
		if(values[0] != null){
			jo_value.put("start", evalDatePara(values[0], parameters));
		}
		if(values.length > 1 && values[1] != null){
			jo_value.put("end", evalDatePara(values[1], parameters));
		}
	}

	/**
	 * A parameter written as "$name" without braces is rewritten to "${name}" before it is
	 * resolved, so "$d" becomes "${d}". Resulting strings are parsed with DateUtils.string2Date,
	 * and Date objects become epoch milliseconds. Values of any other type pass through unchanged.
	 */
	private Object evalDatePara(Object value, ParameterProvider[] parameters) {
		if(value instanceof ParameterProvider){
			String str = value.toString();
			if(str.indexOf("{") == -1 && str.startsWith("$")){
				value = "${" + str.substring(1) + "}"; 
			}
			value = ParameterHelper.analyze4Templatee(value.toString(), parameters);
		}
		else if(value instanceof FormulaProvider){
			value = evalFormula(parameters, (FormulaProvider)value);
		}
		if(value instanceof String){
			value = DateUtils.string2Date((String)value, true);
		}
		if(value instanceof Date){
			value = ((Date)value).getTime();
		}
		return value;
	}

	/**
	 * These three flags identify this as a FineBI connection to callers that branch on connection
	 * kind. No JDBC connection is created for it.
	 */
	public boolean isDatabaseConnection() {
		return false;
	}

	public boolean isXMLAConnection() {
		return false;
	}
	
	public boolean isFineBIConnection() {
		return true;
	}
	
	public java.sql.Connection createConnection() throws Exception {
		return null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getConPort() {
		return conPort;
	}

	public void setConPort(String conPort) {
		this.conPort = conPort;
	}

	public String getWebName() {
		return webName;
	}

	public void setWebName(String webName) {
		this.webName = webName;
	}

	public String getServletName() {
		return servletName;
	}

	public void setServletName(String servletName) {
		this.servletName = servletName;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOriginalCharsetName() {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof FineBiCubeDatabaseConnection)){
			return false;
		}
		FineBiCubeDatabaseConnection other = (FineBiCubeDatabaseConnection)obj;
		// All six settings take part, but path does not, so two objects with different explicit
		// paths can still be equal.
		return ComparatorUtils.equals(this.hostName, other.hostName)
				&& ComparatorUtils.equals(this.conPort, other.conPort)
				&& ComparatorUtils.equals(this.webName, other.webName)
				&& ComparatorUtils.equals(this.servletName, other.servletName)
				&& ComparatorUtils.equals(this.user, other.user)
				&& ComparatorUtils.equals(this.password, other.password);
	}

	/**
	 * Uses hostName alone, which stays consistent with equals because equal objects share a
	 * hostName.
	 */
	public int hashCode() {
		return hostName == null ? 0 : hostName.hashCode();
	}

	/**
	 * Lists the packages, opening a new session through getAllPackages. Entries that getString
	 * rejects become null slots instead of being dropped.
	 */
	public String[] getAllCube() throws Exception{
		JSONArray packages = getAllPackages();
		String[] cubes = new String[packages.length()];
		for(int i = 0; i < packages.length(); i++){
			try {
				cubes[i] = packages.getString(i);
			} catch (JSONException e) {
				cubes[i] = null;
			}
		}
		return cubes;
	}
	
	private String getResponseMessage(Map<String, String> para) throws Exception{
		if(StringUtils.isBlank(path)){
			path = "http://" + hostName + ":" + conPort + "/" + webName + "/" + servletName + "?";
		}
		HttpClient httpGet = new HttpClient(path, para);
		
		return httpGet.getResponseText("GBK");
	}
	
	/**
	 * Returns null when the response matches one of the error texts, when the request fails, or
	 * when the body is not a JSON array. Callers must therefore handle null.
	 */
	private JSONArray getJSONData(Map<String, String> para){
		String res;
		try {
			res = getResponseMessage(para);
			if(ComparatorUtils.equals(res, "\u201cERROR_LOGIN") || ComparatorUtils.equals(res, "ERROR_SESSION_TIMEOUT")){
				return null;
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
			return null;
		}
		try {
			JSONArray result = new JSONArray(res);
			return result;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
