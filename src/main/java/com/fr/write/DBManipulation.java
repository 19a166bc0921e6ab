/*
 * Describes one database write: a connection name, an optional name, and the DMLConfig that runs
 * the statements. The connection name may be a literal or a formula starting with "=", which
 * getDBName(Calculator) evaluates. readXML, called once per child node, accepts a full DMLConfig
 * element or a flatter layout: an Attributes element with a table name followed by Column
 * elements, which it turns into an IntelliDMLConfig. writeXML writes only the first layout.
 */
package com.fr.write;

import com.fr.data.DataXmlUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.general.GeneralUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.IntelliDMLConfig;

/**
 * DB操作,包含模板与实际DB字段的映射关系
 */
public class DBManipulation implements XMLable {
    private String name;
    private String dbName = null;
    private DMLConfig dmlConfig;
    
    /**
     * 获取名称
     * @return 名称 
     */
    public String getName() {
        return name;
    }

    /**
     * 设置名称
     * @param name  名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 返回DB名称
     * @return 数据库连接名
     */
    public String getDBName(){
    	return dbName;
    }
    
    /**
     * 根据计算器返回DB名称
     * @param ca 计算器
     * @return 数据库名称
     */
    public String getDBName(Calculator ca){
    	// A leading "=" marks a formula; it is evaluated with the calculator's current values and
    	// the result is turned into a string.
    	if (dbName != null && dbName.startsWith("=")) {
			try {
				FormulaProvider fp = (FormulaProvider) StableFactory.createXmlObject("Formula");
				fp.setContent(dbName);
				return GeneralUtils.objectToString(ca.evalValue(fp));
			} catch (Exception exc) {
				// If building or evaluating the formula throws, the raw text is returned as the
				// connection name, "=" included.
				return dbName;
			}
    		
    	}else{
    		return dbName;
    	}
    }
    
    /**
     * 设置DB名称
     * @param dbName 数据源名称
     */
    public void setDBName(String dbName){
    	this.dbName = dbName;
    }

    /**
     * 获取DML配置
     * @return DML配置
     */
    public DMLConfig getDmlConfig() {
        return dmlConfig;
    }

    /**
     * 设置DML配置
     * @param dmlConfig 配置
     */
    public void setDmlConfig(DMLConfig dmlConfig) {
        this.dmlConfig = dmlConfig;
    }

    public void writeXML(XMLPrintWriter writer) {
        // The Attributes element carries only dsName and name; schemaName and tableName are read
        // but never written here.
        writer.startTAG("Attributes").attr("dsName", dbName).attr("name", name).end();
        GeneralXMLTools.writeXMLable(writer, dmlConfig, "DMLConfig");
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if ("DMLConfig".equals(name)) {
                DMLConfig dml = DataXmlUtils.readDMLConfig(reader);
                setDmlConfig(dml);
            } else if ("Attributes".equals(name)) {
                String tmpVal;

                if ((tmpVal = reader.getAttrAsString("dsName", null)) != null) {
                    setDBName(tmpVal);
                }

                if ((tmpVal = reader.getAttrAsString("name", null)) != null) {
                    setName(tmpVal);
                }

                String schema = reader.getAttrAsString("schemaName", null);
                String tableName = reader.getAttrAsString("tableName", null);
                // A tableName replaces any DMLConfig read earlier with a new IntelliDMLConfig for
                // that table; the schema may be null.
                if (tableName != null) {
                    IntelliDMLConfig intelliDMLConfig = new IntelliDMLConfig();
                    intelliDMLConfig.setTable(new Table(schema, tableName));

                    setDmlConfig(intelliDMLConfig);
                }

            } else if ("Column".equals(name)) {
                String columnName = reader.getAttrAsString("name", null);
                // isKey and skipUnmodified default to false when absent.
                boolean key = reader.getAttrAsBoolean("isKey", false);
                boolean skipUnmodified = reader.getAttrAsBoolean("skipUnmodified", false);
                // Columns are kept only when the current config is an IntelliDMLConfig, so they
                // must follow the Attributes element that carries tableName; otherwise they are
                // dropped.
                DMLConfig dmlConfig = getDmlConfig();
                if (dmlConfig instanceof IntelliDMLConfig) {
                    IntelliDMLConfig intelliDMLConfig = (IntelliDMLConfig) dmlConfig;
                    intelliDMLConfig.addColumnConfig(new ColumnConfig(columnName, readColumnValue(reader), key, skipUnmodified));
                }
            }
        }
    }

    public static Object readColumnValue(XMLableReader reader) {
        // A throwaway XMLObject takes the value from the column's child nodes, and the last such
        // child read wins. A ColumnRow element becomes a cell reference from its column and row
        // attributes, both defaulting to 0. A Parameter element becomes a parameter, and an Object
        // or O element becomes a general object.
        XMLObject xmlObj = new XMLObject("") {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tmpName = reader.getTagName();
                    if ("ColumnRow".endsWith(tmpName)) {
                        int col = reader.getAttrAsInt("column", 0);
                        int row = reader.getAttrAsInt("row", 0);
                        obj = ColumnRow.valueOf(col, row);
                    } else if ("Parameter".equals(tmpName)) {
                        obj = StableXMLUtils.readParameter(reader);
                    } else if ("Object".equals(tmpName) || "O".equals(tmpName)) {
                        obj = GeneralXMLTools.readObject(reader);
                    }
                }
            }
        };
        reader.readXMLObject(xmlObj);
        return xmlObj.getObject();

    }

    public String toString() {
        // An empty string is returned when no config is set.
        return (dmlConfig == null) ? "" : dmlConfig.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        // The DMLConfig is cloned so the copy can be changed alone; the name strings are shared.
        DBManipulation cloned = (DBManipulation) super.clone();
        if (this.dmlConfig != null) {
            cloned.dmlConfig = (DMLConfig) dmlConfig.clone();
        }

        return cloned;
    }
}
