/*
 * A dictionary backed by two parallel arrays, where the key at an index maps to the value at the
 * same index. get does a linear search, and the entry iterator yields model/view pairs in array
 * order. readXML and writeXML store each pair as a Dict element with key and value attributes,
 * plus an optional Condition. customify copies any Dictionary into this form.
 */
package com.fr.data.impl;

import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomDictionary extends AbstractDict {

    /**
     * Keys and values must stay the same length; every index-based method relies on this.
     */
    protected Object[] keys;
    protected Object[] values;

    public CustomDictionary() {
        keys = new Object[0];
        values = new Object[0];
    }

    public CustomDictionary(Object[] keys, Object[] values) {
        // With arrays of different lengths setKV assigns nothing, so the fields keep their Java
        // defaults.
        setKV(keys, values);
    }

    public void setKV(Object[] keys, Object[] values) {
        // The arrays are stored by reference only when ArrayUtils.isSameLength accepts the pair;
        // otherwise the previous arrays stay in place.
        if(ArrayUtils.isSameLength(keys, values)){
            this.keys = keys;
            this.values = values;
        }
    }

    public int size() {
        return keys.length;
    }

    public Object[] keys() {
        return keys;
    }

    public Object[] values() {
        return values;
    }

    public Object getKey(int index) {
        return keys[index];
    }

    public Object getValue(int index) {
        return values[index];
    }

    /**
     * Linear search that returns the value of the first equal key, so with duplicate keys the
     * later ones are never found. Returns null when nothing matches.
     */
    public Object get(Object key, Calculator c) {
        int len = size();
        for (int i = 0; i < len; i++) {
            if (ComparatorUtils.equals(keys[i], key)) {
                return values[i];
            }
        }
        return null;
    }
    
    /**
     * 判断两者是否相等
     * 
     * @param obj
     * @return
     */
    public boolean equals(Object obj) {
        return obj instanceof CustomDictionary && super.equals(obj)
            && ComparatorUtils.equals(((CustomDictionary) obj).keys, keys)
            && ComparatorUtils.equals(((CustomDictionary) obj).values, values);
    }

    public Iterator entrys(Calculator c) {
        return new EntryIterator();
    }
    
    /**
     * 得到一个key-value的迭代器
     * 
     * @param c
     *            计算环境
     * @return 一个key-value的迭代器
     */
    public Iterator entrys(Calculator c, int start, int end) {
    	// The start and end bounds are ignored, and every entry is returned.
    	return entrys(c);
    }

    private class EntryIterator implements Iterator {
        /**
         * Index of the next pair to return; hasNext compares it with the current size.
         */
        private int next = 0;

        public boolean hasNext() {
            return next < size();
        }

        public Object next() {
            Object res = new Dictionary.MV(CustomDictionary.this.keys[next],
                                           CustomDictionary.this.values[next]);
            next++;
            return res;
        }

        /**
         * Removal is a no-op, so the arrays never change through the iterator.
         */
        public void remove() {
        }
    }

    /**
     * 读取XML
     * 
     * @param reader
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            // Both the container and entry tag names come in two spellings, and either spelling is
            // read the same way.
            if ("CustomDictAttr".equals(tmpName) || "CustomMapAttr".equals(tmpName)) {
                final List kl = new ArrayList();
                final List vl = new ArrayList();
                reader.readXMLObject(new XMLReadable() {

                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String name = reader.getTagName();
                            if ("Dict".equals(name) || "CustomMap".equals(name)) {
                                kl.add(DataCoreUtils.readDictObject(reader.getAttrAsString("key",null)));
                                vl.add(DataCoreUtils.readDictObject(reader.getAttrAsString("value",null)));
                            }
                        }
                    }

                });
                // Both lists grow together in the reader, so the resulting arrays always have
                // equal length.
                this.keys = kl.toArray();
                this.values = vl.toArray();
            } else if ("Condition".equals(tmpName)) {
            	Condition condition = DataCoreXmlUtils.readCondition(reader);
            	this.setCondition(condition);
            }
        }
    }

    /**
     * 生成XMl
     * 
     * @param writer
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CustomDictAttr");
        int len = size();
        for (int i = 0; i < len; i++) {
            // Writes only the CustomDictAttr and Dict names, so a dictionary read from CustomMap
            // tags is saved back under the Dict names.
            writer.startTAG("Dict").attr("key", DataCoreUtils.writeDictObject(keys[i]))
                    .attr("value", DataCoreUtils.writeDictObject(values[i])).end();
        }
        writer.end();
        
        if(this.condition != null){
        	DataCoreXmlUtils.writeXMLCondition(writer, this.condition);
        }
    }

    public String toString() {
        return "CustomDict[DictSize:" + size() + "]";
    }

    /**
     * 克隆
     * 
     * @return 返回克隆后的对象
     * @throws CloneNotSupportedException
     *             异常情况
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    

    /**
     * 克隆出一个CustomDict对象
     * 
     * @param dict
     *            要克隆的Dictionary对象
     * @return 克隆的CustomDict对象
     */
    public static CustomDictionary customify(Dictionary dict) {
        List keys = new ArrayList();
        List vals = new ArrayList();
        if(dict != null){
        	// Entries are read with a freshly created calculator, so a source whose entries depend
        	// on the current calculation context sees a new one.
        	Iterator en = dict.entrys(Calculator.createCalculator());
            while (en.hasNext()) {
                Dictionary.MV entry = (Dictionary.MV) en.next();
                // The model side of each entry becomes the key and the view side becomes the
                // value; a null dict gives an empty dictionary.
                keys.add(entry.getModel());
                vals.add(entry.getView());
            }
        }
        return new CustomDictionary(keys.toArray(), vals.toArray());
    }
}
