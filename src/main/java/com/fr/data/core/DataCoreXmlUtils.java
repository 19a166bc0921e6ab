package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.impl.Connection;
import com.fr.general.data.Condition;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Comparator;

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
        // The instanceof check turns a null or an object of another type into null rather than a
        // ClassCastException.
        Object connection = GeneralXMLTools.readXMLable(reader);
        return connection instanceof Connection ? (Connection) connection : null;
    }

    /**
     * Writes the connection as a "Connection" element naming its class.
     */
    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection) {
        // The element name is fixed. readXMLConnection does not check it, only the type of the
        // object made.
        GeneralXMLTools.writeXMLable(writer, connection, "Connection");
    }

    /**
     * The condition of the current element, made from the class it names; null when it can't be
     * made.
     */
    public static Condition readCondition(XMLableReader reader) {
        Object condition = GeneralXMLTools.readXMLable(reader);
        return condition instanceof Condition ? (Condition) condition : null;
    }

    /**
     * The condition of the current element, made from the class it names; null when it can't be
     * made.
     */
    public static Condition readXMLCondition(XMLableReader reader) {
        // This is the same read as readCondition under a second name, so both give the same
        // result.
        return readCondition(reader);
    }

    /**
     * The comparator of the current element, made from the class it names; null when it can't be
     * made.
     */
    public static Comparator readXMLComparator(XMLableReader reader) {
        Object comparator = GeneralXMLTools.readXMLable(reader);
        return comparator instanceof Comparator ? (Comparator) comparator : null;
    }

    /**
     * Writes a comparator that is an XML object as a "Comparator" element naming its class; any
     * other comparator writes nothing.
     */
    public static void writeXMLComparator(XMLPrintWriter writer, Comparator comparator) {
        // Nothing is written for a comparator that is not an XMLWriter, so reading the XML back
        // gives no comparator at all.
        if (comparator instanceof XMLWriter) {
            GeneralXMLTools.writeXMLable(writer, (XMLWriter) comparator, "Comparator");
        }
    }

    /**
     * Writes the condition as a "Condition" element naming its class.
     */
    public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
        GeneralXMLTools.writeXMLable(writer, condition, "Condition");
    }

    /**
     * The table data of the current element, made from the class it names; null when it can't be
     * made.
     */
    public static TableData readXMLTableData(XMLableReader reader) {
        Object tableData = GeneralXMLTools.readXMLable(reader);
        return tableData instanceof TableData ? (TableData) tableData : null;
    }

    /**
     * Writes the table data as a "TableData" element naming its class; nothing for table data
     * that can't write itself.
     */
    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData) {
        // As with comparators, table data that is not an XMLWriter is dropped, and reading back
        // gives null.
        if (tableData instanceof XMLWriter) {
            GeneralXMLTools.writeXMLable(writer, (XMLWriter) tableData, "TableData");
        }
    }

    /**
     * The dictionary of the current element, made from the class it names; null when it can't be
     * made.
     */
    public static Dictionary readXMLDictionary(XMLableReader reader) {
        Object dictionary = GeneralXMLTools.readXMLable(reader);
        return dictionary instanceof Dictionary ? (Dictionary) dictionary : null;
    }

    /**
     * Writes the dictionary as a "Dictionary" element naming its class.
     */
    public static void writeXMLDictionary(XMLPrintWriter writer, Dictionary dictionary) {
        GeneralXMLTools.writeXMLable(writer, dictionary, "Dictionary");
    }
}
