package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The mail settings of the server, kept in the server settings under the tag "EmailManager".
 */
public class EmailManager implements XMLReadable, XMLWriter {

    private static final String XML_TAG = "EmailManager";

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes the tag with no attributes or children, and readXML reads nothing from it.
        writer.startTAG(XML_TAG).end();
    }
}
