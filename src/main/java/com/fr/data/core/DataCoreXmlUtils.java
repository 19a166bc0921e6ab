package com.fr.data.core;

import com.fr.data.impl.Connection;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * XML of the data layer's objects.
 */
public class DataCoreXmlUtils {

    private DataCoreXmlUtils() {
    }

    /**
     * The connection of the current element, made from the class it names; null when it can't be
     * made.
     */
    public static Connection readXMLConnection(XMLableReader reader) {
        Object connection = GeneralXMLTools.readXMLable(reader);
        return connection instanceof Connection ? (Connection) connection : null;
    }

    /**
     * Writes the connection as a "Connection" element naming its class.
     */
    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection) {
        GeneralXMLTools.writeXMLable(writer, connection, "Connection");
    }
}
