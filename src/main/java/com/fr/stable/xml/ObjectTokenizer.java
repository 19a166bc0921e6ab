package com.fr.stable.xml;

/**
 * Reads the object that an element stands for, chosen by its tag.
 */
public interface ObjectTokenizer {

    /**
     * @param reader  on the element
     * @param isChild whether the reader is on a child element
     * @param tagName the element's tag
     * @param context what the object read belongs to
     * @return the object read, or null when the tag is not known
     */
    Object tokenizerObject(XMLableReader reader, boolean isChild, String tagName, ThreadLocal context);
}
