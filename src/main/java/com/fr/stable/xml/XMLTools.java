package com.fr.stable.xml;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reading and writing whole XML documents.
 */
public class XMLTools {

    private XMLTools() {
    }

    /**
     * Reads the document in the stream into the object, and closes the stream.
     */
    public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(in);
            // A parse failure was already logged and turned into null, so it becomes an exception
            // here.
            if (reader == null) {
                throw new Exception("Not an XML document");
            }
            reader.readXMLObject(readable);
        } finally {
            // The stream is closed even when reading throws.
            in.close();
        }
    }

    /**
     * Writes the object as a document to the stream, which stays open.
     */
    public static void writeOutputStreamXML(XMLWriter writer, OutputStream out) {
        XMLPrintWriter printWriter = XMLPrintWriter.create(out);
        writer.writeXML(printWriter);
        // The PrintWriter buffers, so without the flush the end of the document could stay
        // unwritten. The stream is not closed.
        printWriter.flush();
    }
}
