/*
 * Holds the names of the server's printers and reads and writes them as a ServerPrinter element
 * with one Printer child per name. readXML rebuilds the list as the reader reaches the element and
 * then each child.
 */
package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;

/**
 * The printers of the server that a report can be printed on from the web page.
 */
public class Printer implements XMLable {

    /**
     * Never null, because the setter turns null into an empty array.
     */
    private String[] printers = new String[0];

    public String[] getPrinters() {
        return printers;
    }

    public void setPrinters(String[] printers) {
        this.printers = printers == null ? new String[0] : printers;
    }

    /**
     * Reads the names from the "Printer" children of the current "ServerPrinter" element.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The element's attribute pass clears the list, so reading into an object that is
            // already in use does not keep old names.
            printers = new String[0];
        } else if ("Printer".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            if (name != null) {
                // Each named child grows the array by one and keeps the order: ["A"] plus "B"
                // gives ["A", "B"]. Unnamed children are skipped, and duplicate names are kept.
                String[] names = new String[printers.length + 1];
                System.arraycopy(printers, 0, names, 0, printers.length);
                names[printers.length] = name;
                printers = names;
            }
        }
    }

    /**
     * Writes a "ServerPrinter" element.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ServerPrinter");
        for (int i = 0; i < printers.length; i++) {
            writer.startTAG("Printer").attr("name", printers[i]).end();
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof Printer && Arrays.equals(printers, ((Printer) obj).printers);
    }

    public Object clone() throws CloneNotSupportedException {
        Printer cloned = (Printer) super.clone();
        // The copy gets its own array, so changing an entry in it leaves this list as it was.
        cloned.printers = (String[]) printers.clone();
        return cloned;
    }
}
