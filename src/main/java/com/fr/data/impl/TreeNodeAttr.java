package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * One layer of a tree widget built layer by layer: the dictionary that gives the layer's nodes.
 * Its formulas can use the values chosen in the layers above ($LAYER1, $LAYER2, ...).
 */
public class TreeNodeAttr implements XMLable {

    private Dictionary dictionary;

    public TreeNodeAttr() {
    }

    public TreeNodeAttr(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void readXML(XMLableReader reader) {
        // Only a child named Dictionary is read; other children leave the dictionary as it is.
        if (reader.isChildNode() && "Dictionary".equals(reader.getTagName())) {
            dictionary = DataCoreXmlUtils.readXMLDictionary(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // With no dictionary nothing is written, so reading the element back leaves the dictionary
        // null.
        if (dictionary != null) {
            DataCoreXmlUtils.writeXMLDictionary(writer, dictionary);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof TreeNodeAttr && ComparatorUtils.equals(dictionary, ((TreeNodeAttr) obj).dictionary);
    }

    public Object clone() throws CloneNotSupportedException {
        TreeNodeAttr cloned = (TreeNodeAttr) super.clone();
        // The dictionary is cloned as well, so a change to the copy's dictionary does not reach
        // this one.
        if (dictionary != null) {
            cloned.dictionary = (Dictionary) dictionary.clone();
        }
        return cloned;
    }
}
