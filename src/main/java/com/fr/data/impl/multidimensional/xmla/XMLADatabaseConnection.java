/*
 * Holds the settings of an XMLA OLAP data source and uses the olap4j XMLA driver, through
 * java.sql.DriverManager, to open connections and list catalogs, cubes, measures and dimensions.
 * readXML and writeXML keep the fields as attributes of one tag, with the password encoded on
 * write and decoded on read. Each metadata query opens its own connection through
 * getOlapConnection and closes it in a finally block. getAllDimensions calls getAllMeasures to
 * skip measure dimensions, and can return a per-level member table from getDimensionFromLevels
 * instead of its usual three rows.
 */
package com.fr.data.impl.multidimensional.xmla;

import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.general.ComparatorUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.olap4j.OlapConnection;
import org.olap4j.OlapException;
import org.olap4j.OlapWrapper;
import org.olap4j.metadata.Catalog;
import org.olap4j.metadata.Cube;
import org.olap4j.metadata.Dimension;
import org.olap4j.metadata.Hierarchy;
import org.olap4j.metadata.Level;
import org.olap4j.metadata.Measure;
import org.olap4j.metadata.Member;
import org.olap4j.metadata.NamedList;

public class XMLADatabaseConnection implements com.fr.data.impl.Connection {

	/**
	 * Tag name shared by readXML and writeXML; changing it stops previously saved settings from
	 * being read.
	 */
	public final static String XMLA_TAG = "XMLADatabaseAttr";
	public final static String XMLA_DRIVER = "org.olap4j.driver.xmla.XmlaOlap4jDriver";
	
	private static final long serialVersionUID = 1L;
	
	private String		driver;
	private String		url;
	private String		user;
	private String		password;
	private String		catalog;
	private String    	xmlaDatabaseName;
	
	public XMLADatabaseConnection() {
		this.driver = XMLA_DRIVER;
		this.url = "";
		this.user = "";
		this.password = "";
		this.catalog = "";
		this.xmlaDatabaseName = "";
	}
	
	public XMLADatabaseConnection(String url, String user, String password,String catlog,String xmlaDataBase) {
		this.driver = XMLA_DRIVER;
		setURL(url);
		setUser(user);
		setPassword(password);
		setCatalog(catlog);
		setXmlaDatabaseName(xmlaDataBase);
	}
	
	public void readXML(XMLableReader reader) {
		// Only a child node with this tag is read, and each attribute is optional: a missing
		// attribute gives the null default, so the field keeps its current value.
		if (reader.isChildNode()) {
			if (XMLA_TAG.equals(reader.getTagName())) {
				String tmpVal;
				if ((tmpVal = reader.getAttrAsString("url", null)) != null) {
					setURL(tmpVal);
				}
				if ((tmpVal = reader.getAttrAsString("user", null)) != null) {
					setUser(tmpVal);
				}
				if ((tmpVal = reader.getAttrAsString("password", null)) != null) {
					// writeXML stores the password through passwordEncode, so it is decoded here;
					// the two calls must stay paired.
					setPassword(CodeUtils.passwordDecode((tmpVal)));
				}	
				if ((tmpVal = reader.getAttrAsString("catalog", null)) != null) {
					setCatalog(tmpVal);
				}
				if ((tmpVal = reader.getAttrAsString("xmlaDatabaseName", null)) != null) {
					setXmlaDatabaseName(tmpVal);
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XMLA_TAG)
			.attr("url", 			url)
			.attr("user", 			user)
			.attr("password", 		CodeUtils.passwordEncode(password))
			.attr("catalog", 	 	catalog)
			.attr("xmlaDatabaseName",xmlaDatabaseName);
		writer.end();
	}
	
	public void setOriginalCharsetName(String originalCharsetName) {

	}

	public String getNewCharsetName() {
		return null;
	}

	public String getDriver(){
		return driver;
	}
	
	public void setNewCharsetName(String newCharsetName) {
	}

	/**
	 * Probes the source by fetching the schema's cube list; any failure is thrown to the caller,
	 * and the connection is closed either way.
	 */
	public void testConnection() throws Exception{
		OlapWrapper wrap = (OlapWrapper)createConnection();
		try {
			OlapConnection conn = wrap.unwrap(OlapConnection.class);
			conn.getOlapSchema().getCubes();
		} finally {
			DBUtils.closeConnection((java.sql.Connection)wrap);
		}
	}

    public java.sql.Connection createConnection() throws Exception
    {
		// Loading the driver class registers it with DriverManager before getConnection looks up a
		// driver for the URL.
		Class.forName(driver);
		StringBuilder conURL = new StringBuilder(url);		
		// A blank catalog leaves the URL unchanged; url U with catalog Sales gives
		// U;Catalog=Sales.
		String finalUrl = StringUtils.isBlank(catalog)?url:conURL.append(";Catalog=").append(catalog).toString();
		return DriverManager.getConnection(finalUrl , user, password);
    }



	public boolean isDatabaseConnection() {
		return false;
	}

	public boolean isXMLAConnection(){
		return true;
	}
	
	public boolean isFineBIConnection() {
		return false;
	}

	/**
	 * super.clone() copies each field.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return (XMLADatabaseConnection)super.clone();
	}


	public String getURL() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}


	public void setDriver(String driver) {
		this.driver = driver;
	}

	/**
	 * 设置连接的服务器地址
	 * 
	 * @param url
	 */
	public void setURL(String url) {
		this.url = url;

	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOriginalCharsetName() {
		return null;
	}



	/**
	 * Only driver, url, user and password are compared, so two connections that differ only in
	 * catalog or xmlaDatabaseName are equal; hashCode uses url alone, which keeps equal objects on
	 * equal hashes.
	 */
	public boolean equals(Object obj){
		
		if (!(obj instanceof XMLADatabaseConnection)){
				return false;
		}
		XMLADatabaseConnection other = (XMLADatabaseConnection)obj;
		return 	ComparatorUtils.equals(this.driver, other.driver) 
				&&ComparatorUtils.equals(this.url, other.url) 
				&&ComparatorUtils.equals(this.user, other.user) 
				&&ComparatorUtils.equals(this.password, other.password) ;
	}

	public int hashCode() {
		return url == null ? 0 : url.hashCode();
	}
	
	/**
	 * The returned OlapConnection wraps a freshly opened connection, and the caller must close it,
	 * as every caller in this class does in finally.
	 */
	public OlapConnection getOlapConnection() throws Exception{
		java.sql.Connection con = createConnection();
		OlapWrapper wrap = (OlapWrapper)con;
		return wrap.unwrap(OlapConnection.class);
	}
	
	/**
	 * 获得全部的目录名字。
	 * @return 目录名字。
	 * @throws Exception 异常
	 */
	public String[] getAllCatalog() throws Exception {
		OlapConnection con = getOlapConnection();
		try {
			NamedList<Catalog> catalogs = con.getOlapCatalogs();
			int size = catalogs.size();
			String[] allCatalog = new String[size];
			for (int i = 0; i < size; i++) {
				allCatalog[i] = catalogs.get(i).getName();
			}
			return allCatalog;
		} finally {
			DBUtils.closeConnection(con);
		}
	}
	
	/**
	 * 获得全部的立方体名字。
	 * @return 立方体名字。
	 * @throws Exception 异常
	 */
	public String[] getAllCubes() throws Exception {
		// Returns null rather than an empty array when no catalog is set, because the schema comes
		// from the catalog that createConnection appends to the URL.
		if (StringUtils.isBlank(getCatalog())){
			return null;
		}
		OlapConnection con = getOlapConnection();
		try {
			NamedList<Cube> cubes = con.getOlapSchema().getCubes();
			int num = cubes.size();
			String[] cubeArray = new String[num];
			for (int i = 0; i < num; i++){
				cubeArray[i] = cubes.get(i).getName();
			}
			return cubeArray;
		} finally {
			DBUtils.closeConnection(con);
		}
	}
	
	/**
	 * 获得所有的度量
	 * @param cube cube
	 * @return 度量名
	 */
	public String[] getAllMeasures(String cube) {
		// A blank cube name gives null, while any failure, including a cube name not found, is
		// swallowed and gives an empty array; the names returned are unique names.
		if (StringUtils.isBlank(cube)){
			return null;
		}
		OlapConnection conn = null;
		try {
			conn = getOlapConnection();
			List<Measure> meas = conn.getOlapSchema().getCubes().get(cube).getMeasures();
			int size = meas.size();
			String[] allMeasure = new String[size];
			for (int i = 0; i < size; i++) {
				allMeasure[i] = meas.get(i).getUniqueName();
			}
			return allMeasure;
		} catch (Exception e) {
		} finally {
			DBUtils.closeConnection(conn);
		}
		return new String[0];
	}
	
	/**
	 * 返回xmla连接的全部的维度名称。
	 * 长度为3的二维数组降所有的维度情况汇集到一个数组中。
	 * 0:dimensions.
	 * 1:hierarchy 
	 * 2:levels
	 * @return 维度名称。
	 */
	public String[][] getAllDimensions(String cube) {

		// Blank cube gives null and any exception gives an empty 0x0 array, so callers must handle
		// both results.
		if (StringUtils.isBlank(cube)){
			return null;
		}
		String[][] allDimension = new String[3][];
		OlapConnection conn = null;
		try {
			conn = getOlapConnection();
			NamedList<Dimension> dimension = conn.getOlapSchema().getCubes()
					.get(cube).getDimensions();
			int dmSize = dimension.size();

			ArrayList<String> dmList = new ArrayList<String>();
			dmList.ensureCapacity(dmSize);
			ArrayList<String> hyList = new ArrayList<String>();
			ArrayList<String> hierarchys = null;
			ArrayList<String> leList = new ArrayList<String>();
			ArrayList<String> levels = null;
			// getAllMeasures opens a second connection; its unique names are matched against
			// dimension names to skip measure dimensions.
			HashSet<String> allMeasureSet = new HashSet<String>(
					Arrays.asList(getAllMeasures(cube)));
			for (int i = 0; i < dmSize; i++) {
				String dmUniqueName = dimension.get(i).getName();
				// A dimension is skipped when its name is "Measures" or equals a measure unique
				// name.
				if (ComparatorUtils.equals(dmUniqueName, "Measures")
						|| allMeasureSet.contains(dmUniqueName)) {
					continue;
				}

				dmList.add(dimension.get(i).getUniqueName());
				hierarchys = getHierarchy(dimension.get(i));
				hyList.addAll(hierarchys);

				NamedList<Hierarchy> hierarchy = dimension.get(i)
						.getHierarchies();
				// After this dimension's hierarchies are added, if the collected hierarchy unique
				// names equal the dimension unique names in the same order, the member table of
				// this dimension's first hierarchy is returned instead; e.g. a first kept
				// dimension [Time] with a single hierarchy [Time] triggers it.
				if (ComparatorUtils.equals(hyList, dmList)) {
					return getDimensionFromLevels(hierarchy);
				}

				// 对于level的，等于hierachy的数量
				int hyNum = hierarchy.size();
				for (int index = 0; index < hyNum; index++) {
					levels = getLevels(hierarchy.get(index));
					leList.addAll(levels);
				}
			}
			// Row 0 holds dimension, row 1 hierarchy and row 2 level unique names, each in
			// traversal order, so the rows can differ in length.
			String[] dData = dmList.toArray(new String[dmList.size()]);
			String[] hyData = hyList.toArray(new String[hyList.size()]);
			String[] leData = leList.toArray(new String[leList.size()]);
			allDimension[0] = dData;
			allDimension[1] = hyData;
			allDimension[2] = leData;

			hyList = null;
			leList = null;
			dmList = null;
		} catch (Exception e) {
			return new String[0][0];
		} finally {
			DBUtils.closeConnection(conn);
		}
		return allDimension;
	}

    /**
     * Builds one row per level of the first hierarchy, last level first, each row listing that
     * level's members as family names; levels A, B, C give rows for C, B, A.
     */
    private String[][] getDimensionFromLevels(NamedList<Hierarchy> hierarchys) throws OlapException{
        if (hierarchys.isEmpty()) return new String[0] [0];
        Hierarchy firstHierarchy = hierarchys.get(0);
        NamedList<Level> levels = firstHierarchy.getLevels();
        String[][] allDimension =  new String[levels.size()][];
        
        for (int k = 0; k < levels.size(); k++){
        	Level level = levels.get(levels.size() - k - 1);
        	List<Member> members = level.getMembers();
        	
        	allDimension[k] = new String[members.size()];
        	for (int j = 0, size = members.size(); j < size; j++){
        		Member mem = members.get(j);
        		allDimension[k][j] = getFamilyName(mem);
        	}
        }
        
        return allDimension;
    }

    private String getFamilyName(Member member){
    	String familyName = member.getUniqueName();
    	// Walks up the parent chain, prefixing each ancestor's unique name and a dot; the
    	// self-parent check stops a member that lists itself as parent. Member [M] under [Y] under
    	// root [R] gives [R].[Y].[M].
    	while(member.getParentMember() != null && !member.equals(member.getParentMember())){
    		member = member.getParentMember();
    		familyName = member.getUniqueName() + "." + familyName;
    	}
        return familyName;
    }

    /*
     * 判断维度是否包含度量
     */
	private boolean dmIsContainMeasure(String dmUniqueName,String cube) {
		// Each call fetches the measures again over a new connection and scans them linearly.
		String[] meas =  getAllMeasures(cube);
		int meaSize = meas.length;
		for(int i=0;i< meaSize;i++){
			if(ComparatorUtils.equals(meas[i], dmUniqueName)){
				return true;
			}
		}
		return false;
	}

	/*
	 * 获取hierarchy
	 */
	private ArrayList<String> getHierarchy(Dimension dimension) {
		NamedList<Hierarchy> hierarchys = dimension.getHierarchies();
		int hySize = hierarchys.size();
		ArrayList<String> result = new ArrayList<String>();
		result.ensureCapacity(hySize);
		for (int i = 0; i < hySize; i++) {
			result.add(hierarchys.get(i).getUniqueName());
		}
		return result;
	}

	/*
	 * 获取level
	 */
	private ArrayList<String> getLevels(Hierarchy hierarchy) {
		NamedList<Level> levels = hierarchy.getLevels();
		int levelSize = levels.size();
		ArrayList<String> result = new ArrayList<String>();
		result.ensureCapacity(levelSize);
		String hyName = hierarchy.getName();
		for (int i = 0; i < levelSize; i++) {
			String levelName = levels.get(i).getName();
			// Levels named like their hierarchy or named "(All)" are left out of the level list.
			if (!ComparatorUtils.equals(hyName, levelName)
					&& !ComparatorUtils.equals(levelName, "(All)")) {
				result.add(levels.get(i).getUniqueName());
			}
		}
		return result;
	}	

	public String getCatalog() {
		return catalog;
	}

	/**
	 * createConnection appends this value to the URL, and getAllCubes returns null while it is
	 * blank.
	 */
	public void setCatalog(String catlogName) {
		catalog = catlogName;		
	}

	public String getXmlaDatabaseName() {
		return xmlaDatabaseName;
	}

	public void setXmlaDatabaseName(String xmlaDatabaseName) {
		this.xmlaDatabaseName = xmlaDatabaseName;
	}	
}
