// Stands in for the olap4j XMLA driver (org.olap4j:olap4j-xmla), which no Maven registry serves.
// It reads metadata (catalogs, cubes, measures, dimensions, hierarchies, levels, members) with
// XMLA Discover requests over HTTP; queries are not supported.
package org.olap4j.driver.xmla;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Opens connections for URLs such as "jdbc:xmla:Server=http://host:port/xmla;Catalog=Sales".
 * Without a Catalog part the server's first catalog is used.
 */
public class XmlaOlap4jDriver implements Driver {

    private static final String PREFIX = "jdbc:xmla:";

    static {
        try {
            DriverManager.registerDriver(new XmlaOlap4jDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * No server is asked until metadata is read.
     *
     * @return null for a URL of another driver
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Map<String, String> parts = new HashMap<String, String>();
        String[] pairs = url.substring(PREFIX.length()).split(";");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                parts.put(pairs[i].substring(0, eq).trim(), pairs[i].substring(eq + 1).trim());
            }
        }
        String server = parts.get("Server");
        if (server == null) {
            throw new SQLException("The URL names no Server: " + url);
        }
        XmlaClient client = new XmlaClient(server, info.getProperty("user"), info.getProperty("password"));
        return XmlaMetadata.connection(client, parts.get("Catalog"));
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    /**
     * Lists no properties here, unlike the olap4j driver, which describes its connection
     * properties.
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 2;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
