package com.fr.stable.xml;

/**
 * An object that writes itself as XML.
 */
public interface XMLWriter {

    /**
     * The caller opens and closes the enclosing tag, as writeParameters does; this writes only
     * what goes inside it.
     */
    void writeXML(XMLPrintWriter writer);
}
