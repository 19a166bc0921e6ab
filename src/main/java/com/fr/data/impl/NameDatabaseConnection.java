/*
 * Stands for a connection by its name alone; every method that needs the connection looks the name
 * up in DatasourceManager again, so the next call sees any change to the configured connection.
 * createConnection and testConnection throw when the name is unknown, while the getters return
 * null instead. Only the name is saved, as the text of a DatabaseName element.
 */
package com.fr.data.impl;

import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A connection named in the server's data sources; each use looks the name up again.
 */
public class NameDatabaseConnection implements Connection {

    private String name;

    public NameDatabaseConnection() {
    }

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The named connection, or null when the data sources hold none of this name.
     */
    private Connection getConnection() {
        return DatasourceManager.getInstance().getConnection(name);
    }

    /**
     * Throws when no connection of this name is configured.
     */
    public java.sql.Connection createConnection() throws Exception {
        Connection connection = getConnection();
        if (connection == null) {
            // The message names the missing connection, and testConnection passes this same
            // exception on because it goes through createConnection.
            throw new Exception("No database connection named " + name);
        }
        return connection.createConnection();
    }

    public void testConnection() throws Exception {
        createConnection().close();
    }

    public String getDriver() {
        Connection connection = getConnection();
        return connection == null ? null : connection.getDriver();
    }

    public String getOriginalCharsetName() {
        Connection connection = getConnection();
        return connection == null ? null : connection.getOriginalCharsetName();
    }

    public String getNewCharsetName() {
        Connection connection = getConnection();
        return connection == null ? null : connection.getNewCharsetName();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "DatabaseName".equals(reader.getTagName())) {
            String tmpVal = reader.getElementValue();
            // An element without a value leaves the current name unchanged.
            if (tmpVal != null) {
                name = tmpVal;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatabaseName").textNode(name).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        // Two instances with the same name are equal even if the configured connection behind that
        // name has changed; hashCode likewise uses only the name.
        return obj instanceof NameDatabaseConnection && ComparatorUtils.equals(name, ((NameDatabaseConnection) obj).name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return "NameDatabaseConnection[" + name + "]";
    }
}
