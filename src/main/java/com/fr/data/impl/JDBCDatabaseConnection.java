/*
 * Describes a database reached through a JDBC driver. It holds the driver class name, URL, user,
 * password and two charset names, and opens connections through DriverManager. It saves itself to
 * and from a single JDBCDatabaseAttr element, with the password encoded. Equality compares all six
 * fields, while the hash uses only the URL.
 */
package com.fr.data.impl;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.DriverManager;

/**
 * A database reached through a JDBC driver, by URL, user and password.
 */
public class JDBCDatabaseConnection implements Connection {

    /**
     * The only element name that readXML accepts and writeXML writes, so the two must agree on it.
     */
    private static final String XML_TAG = "JDBCDatabaseAttr";

    private String driver;
    private String url;
    private String user;
    private String password;
    /**
     * The two charset names are only stored, written, read and returned here; nothing in this
     * class converts text with them.
     */
    private String originalCharsetName;
    private String newCharsetName;

    public JDBCDatabaseConnection() {
        this(null, null, null, null);
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Loads the driver class, then asks DriverManager for a connection.
     */
    public java.sql.Connection createConnection() throws Exception {
        // Loading the driver class first lets a driver that registers itself when loaded be found
        // by DriverManager for this URL.
        GeneralUtils.classForName(driver);
        return DriverManager.getConnection(url, user, password);
    }

    /**
     * Opens a connection and closes it again; throws what the driver throws.
     */
    public void testConnection() throws Exception {
        createConnection().close();
    }

    public String getDriver() {
        return driver;
    }

    public String getOriginalCharsetName() {
        return originalCharsetName;
    }

    public String getNewCharsetName() {
        return newCharsetName;
    }

    /**
     * Attributes missing from the element keep the current values; the password is read back
     * through {@link CodeUtils#passwordDecode}.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            driver = reader.getAttrAsString("driver", driver);
            url = reader.getAttrAsString("url", url);
            user = reader.getAttrAsString("user", user);
            // Null as the default detects a missing attribute, so the current password is kept and
            // is never passed through passwordDecode.
            String tmpVal = reader.getAttrAsString("password", null);
            if (tmpVal != null) {
                password = CodeUtils.passwordDecode(tmpVal);
            }
            originalCharsetName = reader.getAttrAsString("originalCharsetName", originalCharsetName);
            newCharsetName = reader.getAttrAsString("newCharsetName", newCharsetName);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The password is written through passwordEncode, which pairs with the passwordDecode that
        // readXML applies.
        writer.startTAG(XML_TAG).attr("driver", driver).attr("url", url).attr("user", user)
                .attr("password", CodeUtils.passwordEncode(password))
                .attr("originalCharsetName", originalCharsetName).attr("newCharsetName", newCharsetName).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int hashCode() {
        // Hashing only the URL stays consistent with equals, because connections that are equal on
        // all six fields share the same URL.
        return url == null ? 0 : url.hashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof JDBCDatabaseConnection)) {
            return false;
        }
        JDBCDatabaseConnection other = (JDBCDatabaseConnection) obj;
        return ComparatorUtils.equals(driver, other.driver)
                && ComparatorUtils.equals(url, other.url)
                && ComparatorUtils.equals(user, other.user)
                && ComparatorUtils.equals(password, other.password)
                && ComparatorUtils.equals(originalCharsetName, other.originalCharsetName)
                && ComparatorUtils.equals(newCharsetName, other.newCharsetName);
    }

    public String toString() {
        // The user, password and charsets are left out of this text.
        return "JDBCDatabaseConnection[driver:" + driver + ",url:" + url + "]";
    }
}
