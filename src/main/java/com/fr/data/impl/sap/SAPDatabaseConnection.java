package com.fr.data.impl.sap;

import com.fr.data.impl.Connection;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Connection to an SAP system through JCo: the application server's host, the system number, the
 * client, and the user's logon. It is persisted as one SAPDatabaseAttr element, with the password
 * stored in encoded form.
 */
public class SAPDatabaseConnection implements Connection {

    public static final String SAP_TAG = "SAPDatabaseAttr";

    /**
     * The logon properties of every destination opened so far, by destination name.
     */
    private static final Map DESTINATIONS = new HashMap();

    /**
     * JCo asks this provider for a destination's properties by name; it gets only what
     * getConnection put into the map, and null for any other name.
     */
    private static final DestinationDataProvider PROVIDER = new DestinationDataProvider() {
        public Properties getDestinationProperties(String destinationName) {
            // The same lock as in getConnection, so JCo never reads the map while a destination is
            // being put.
            synchronized (DESTINATIONS) {
                return (Properties) DESTINATIONS.get(destinationName);
            }
        }
    };

    private String host = StringUtils.EMPTY;
    private String systemNumber = StringUtils.EMPTY;
    private String client = StringUtils.EMPTY;
    private String user = StringUtils.EMPTY;
    private String password = StringUtils.EMPTY;

    public SAPDatabaseConnection() {
    }

    /**
     * The JCo destination of these settings, named "user@host/systemNumber/client". The first call
     * registers this class's destination data provider with JCo.
     *
     * @return a com.sap.conn.jco.JCoDestination
     */
    public Object getConnection() throws Exception {
        // Example: user u, host h, system number 00 and client 100 give "u@h/00/100". Settings
        // that differ only in the password share a name, and the later properties replace the
        // earlier ones.
        String name = user + "@" + host + "/" + systemNumber + "/" + client;
        Properties properties = new Properties();
        properties.setProperty(DestinationDataProvider.JCO_ASHOST, host);
        properties.setProperty(DestinationDataProvider.JCO_SYSNR, systemNumber);
        properties.setProperty(DestinationDataProvider.JCO_CLIENT, client);
        properties.setProperty(DestinationDataProvider.JCO_USER, user);
        properties.setProperty(DestinationDataProvider.JCO_PASSWD, password);
        // The properties must be in the map before getDestination below, since JCo reads them
        // through the provider.
        synchronized (DESTINATIONS) {
            DESTINATIONS.put(name, properties);
            // If some other provider is registered already, this one is not, and JCo asks that
            // provider instead.
            if (!Environment.isDestinationDataProviderRegistered()) {
                Environment.registerDestinationDataProvider(PROVIDER);
            }
        }
        return JCoDestinationManager.getDestination(name);
    }

    /**
     * Throws when the SAP system does not answer.
     */
    public void testConnection() throws Exception {
        ((JCoDestination) getConnection()).ping();
    }

    /**
     * An SAP system has no JDBC connection: always null.
     */
    public java.sql.Connection createConnection() throws Exception {
        return null;
    }

    public String getDriver() {
        return null;
    }

    public String getOriginalCharsetName() {
        return null;
    }

    public String getNewCharsetName() {
        return null;
    }

    /**
     * Attributes missing from the element keep the current values.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && SAP_TAG.equals(reader.getTagName())) {
            host = reader.getAttrAsString("host", host);
            systemNumber = reader.getAttrAsString("systemNumber", systemNumber);
            client = reader.getAttrAsString("client", client);
            user = reader.getAttrAsString("user", user);
            // A missing password keeps the current one; a present one is decoded, as writeXML
            // stores it encoded.
            String tmpVal = reader.getAttrAsString("password", null);
            if (tmpVal != null) {
                password = CodeUtils.passwordDecode(tmpVal);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(SAP_TAG).attr("host", host).attr("systemNumber", systemNumber).attr("client", client)
                .attr("user", user).attr("password", CodeUtils.passwordEncode(password)).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
