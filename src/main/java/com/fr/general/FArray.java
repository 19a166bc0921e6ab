package com.fr.general;

import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An array value of the report engine, such as the values of a cell that expands.
 */
public class FArray<T> implements XMLReadable, XMLWriter {

    private static final String XML_TAG = "FARRAY";
    private static final String ITEM_TAG = "Item";

    private List<T> list = new ArrayList<T>();

    public FArray() {
    }

    public FArray(T[] array) {
        // The array's items are copied in; later changes to the array do not reach this one.
        list.addAll(Arrays.asList(array));
    }

    /**
     * An array of the collection's items, in its order.
     */
    public FArray(java.util.Collection<T> items) {
        list.addAll(items);
    }

    /**
     * Reads the items written by {@link #writeXML}; each comes back as its text.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && ITEM_TAG.equals(reader.getTagName())) {
            String value = reader.getElementValue();
            // Items come back as text whatever they were written from; an empty element comes back
            // as "".
            list.add((T) (value == null ? StringUtils.EMPTY : value));
        }
    }

    /**
     * Writes the items as their text, e.g. &lt;FARRAY&gt;&lt;Item&gt;a&lt;/Item&gt;&lt;/FARRAY&gt;.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < list.size(); i++) {
            // Each item is written as its text, so its kind is lost.
            writer.startTAG(ITEM_TAG).textNode(GeneralUtils.objectToString(list.get(i))).end();
        }
        writer.end();
    }

    /**
     * The items as an array.
     */
    public Object[] asObjects() {
        // A new array; changing it leaves the items as they are.
        return list.toArray();
    }

    public int length() {
        return list.size();
    }

    /**
     * Appends the element at the end.
     */
    public void add(T element) {
        list.add(element);
    }

    /**
     * The items in a new list.
     */
    public List<T> toList() {
        // Changes to the returned list do not reach this array.
        return new ArrayList<T>(list);
    }

    /**
     * The elements' texts joined by commas, e.g. "a,1".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            // A null item appears as "null".
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    public T elementAt(int index) {
        // An index outside 0 to length() - 1 throws IndexOutOfBoundsException.
        return list.get(index);
    }

    public void setElement(int index, T element) {
        list.set(index, element);
    }
}
