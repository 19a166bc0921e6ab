package com.fr.stable.xml;

/**
 * An object that reads itself from XML.
 */
public interface XMLReadable {

    /**
     * Called by {@link XMLableReader#readXMLObject(XMLReadable)} once on the element itself
     * ({@link XMLableReader#isAttr()}), then once on each child element ({@link XMLableReader#isChildNode()}).
     */
    void readXML(XMLableReader reader);
}
