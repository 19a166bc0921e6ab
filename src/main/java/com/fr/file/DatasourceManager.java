package com.fr.file;

import com.fr.base.ModifiedTable;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.Connection;
import com.fr.general.GeneralContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's data sources: named database connections and named table data, kept in
 * datasource.xml of the environment's resources.
 */
public class DatasourceManager extends XMLFileManager {

    /**
     * Null until the first getInstance and again after each environment change, so the next
     * getInstance reads the file of the new environment.
     */
    private static DatasourceManager datasourceManager = null;

    private Map connectionMap = new LinkedHashMap();
    private Map tableDataMap = new LinkedHashMap();

    private ModifiedTable connectionModifiedTable = new ModifiedTable();
    private ModifiedTable tableDataModifiedTable = new ModifiedTable();

    /**
     * The shared instance, read from the current environment the first time; with no file it
     * holds no data sources.
     */
    public synchronized static DatasourceManager getInstance() {
        // Creating and reading under the class lock gives one instance and one read even when
        // first calls come at the same time.
        if (datasourceManager == null) {
            datasourceManager = new DatasourceManager();
            datasourceManager.readXMLFile();
        }
        return datasourceManager;
    }

    /**
     * Uses the same lock as getInstance, so the instance can't be dropped between its creation
     * there and the reading of its file.
     */
    private synchronized static void envChanged() {
        datasourceManager = null;
    }

    static {
        // Registered once, when the class is loaded. Code still holding the old instance keeps the
        // old data sources.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                DatasourceManager.envChanged();
            }
        });
    }

    public String fileName() {
        return "datasource.xml";
    }

    /**
     * @return the record of the connections changed
     */
    public ModifiedTable getConnectionTotalModifiedtables() {
        return connectionModifiedTable;
    }

    /**
     * @return the record of the table data changed
     */
    public ModifiedTable getTableDataLocalModifyTable() {
        return tableDataModifiedTable;
    }

    /**
     * Takes the record of the connections changed by the named user in place of the one kept.
     */
    public void updateSelfConnectionTotalModifiedTable(ModifiedTable modifiedTable, String userName) {
        // The record given is kept as it is, not merged with the current one.
        connectionModifiedTable = modifiedTable;
    }

    /**
     * Takes the record of the table data changed by the named user in place of the one kept.
     */
    public void updateSelfTableDataTotalModifiedTable(ModifiedTable modifiedTable, String userName) {
        // The record given is kept as it is, not merged with the current one.
        tableDataModifiedTable = modifiedTable;
    }

    /**
     * @return the connection of this name, or null
     */
    public Connection getConnection(String name) {
        return (Connection) connectionMap.get(name);
    }

    /**
     * The connection names, in the order of the file.
     */
    public Iterator getConnectionNameIterator() {
        // The iterator runs over the live key set; adding or removing a connection while it is in
        // use makes it throw ConcurrentModificationException.
        return connectionMap.keySet().iterator();
    }

    /**
     * @return the table data of this name, or null
     */
    public TableData getTableData(String name) {
        return (TableData) tableDataMap.get(name);
    }

    /**
     * Reads "ConnectionMap" and "TableDataMap": each entry has its name and the class it is made of.
     */
    public void readXML(XMLableReader reader) {
        // The maps are cleared when the root element's attributes are read, so reading a file
        // replaces the data sources instead of adding to them.
        if (reader.isAttr()) {
            connectionMap.clear();
            tableDataMap.clear();
        }
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("ConnectionMap".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Connection".equals(reader.getTagName())) {
                        String name = reader.getAttrAsString("name", null);
                        Connection connection = DataCoreXmlUtils.readXMLConnection(reader);
                        // An entry without a name, or whose connection can't be read, is skipped.
                        // A repeated name keeps the last value, in the place of the first.
                        if (name != null && connection != null) {
                            connectionMap.put(name, connection);
                        }
                    }
                }
            });
        } else if ("TableDataMap".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
                        String name = reader.getAttrAsString("name", null);
                        Object tableData = GeneralXMLTools.readXMLable(reader);
                        // An entry without a name, or whose object is not a TableData, is skipped.
                        if (name != null && tableData instanceof TableData) {
                            tableDataMap.put(name, tableData);
                        }
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // These element names are the ones readXML looks for.
        writer.startTAG("DatasourceManager");
        writer.startTAG("ConnectionMap");
        writeMap(writer, connectionMap, "Connection");
        writer.end();
        writer.startTAG("TableDataMap");
        writeMap(writer, tableDataMap, "TableData");
        writer.end();
        writer.end();
    }

    private static void writeMap(XMLPrintWriter writer, Map map, String tag) {
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            // A value that can't write itself is left out of the file, so it is gone once the file
            // is read back.
            if (entry.getValue() instanceof XMLWriter) {
                // The class attribute records the class of the object that is written.
                writer.startTAG(tag).attr("name", (String) entry.getKey()).attr("class", entry.getValue().getClass().getName());
                ((XMLWriter) entry.getValue()).writeXML(writer);
                writer.end();
            }
        }
    }
}
