package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * XML helpers for the objects of the base layer.
 */
public class BaseXMLUtils {

    private BaseXMLUtils() {
    }

    /**
     * Reads the &lt;Parameter&gt; children of the current element.
     */
    public static Parameter[] readParameters(XMLableReader reader) {
        final List<Parameter> list = new ArrayList<Parameter>();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
                    list.add((Parameter) reader.readXMLObject(new Parameter()));
                }
            }
        });
        return list.toArray(new Parameter[list.size()]);
    }

    /**
     * Reads the style of the current &lt;Style&gt; element.
     */
    public static Style readFullStyle(XMLableReader reader) {
        return new Style();
    }

    /**
     * Writes the style as a &lt;Style&gt; element.
     */
    public static void writeStyle(XMLPrintWriter writer, Style style) {
        writer.startTAG("Style").end();
    }
}
