/*
 * Formats values by looking them up in a dictionary and keeps the value itself when the lookup
 * gives nothing; arrays are handled element by element. Without a dictionary, formatting and
 * dependence fall back to the parent class, and correlation analysis does nothing. The dictionary
 * is the only state: it is read from a Dictionary or Dict child, written back through
 * DataCoreXmlUtils, compared by equals and copied by clone.
 */
package com.fr.base.present;

import com.fr.base.BaseUtils;
import com.fr.base.Formula;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import org.json.JSONArray;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 字典对象转换
 */
public class DictPresent extends AbstractPresent implements Sharable {
    private Dictionary dict; // 字典

    /**
     * 构造函数
     */
    public DictPresent() {

    }

    /**
     * 构造函数
     *
     * @param dict 字典
     */
    public DictPresent(Dictionary dict) {
        this.dict = dict;
    }

    /**
     * 返回字典对象
     *
     * @return 字典
     */
    public Dictionary getDictionary() {
        return this.dict;
    }

    /**
     * 设置用于格式化的字典对象
     *
     * @param dict 字典
     */
    public void setDictionary(Dictionary dict) {
        this.dict = dict;
    }

    /**
     * 返回格式化后的字典对象
     *
     * @param value 对象值
     * @return 格式化后的字典对象
     */
    @Override
    public Object present(Object value, Calculator calculator) {
        // A null dictionary or a null value skips the lookup and uses the parent formatting.
        if (dict != null && value != null) {
            // A Formula is replaced by its computed result before the lookup. That result, not the
            // Formula, is what comes back when nothing matches.
            value = value instanceof Formula ? ((Formula) value).getResult() : value;
            Object res;
            // Arrays are mapped element by element through recursion. For example, [1, 2] with
            // only 1 mapped to "A" becomes ["A", 2] when the lookup for 2 yields null, and null
            // elements go to the parent present.
            if (value instanceof FArray) {
                // 逐个元素转换
                FArray result = new FArray<>();
                FArray source = (FArray) value;
                for (int i = 0; i < source.length(); i++) {
                    result.add(present(source.elementAt(i), calculator));
                }
                res = result;
            } else if (value instanceof JSONArray) {
                // A JSONArray is first turned into an FArray, so the result comes back as an
                // FArray, not a JSONArray.
                res = present(BaseUtils.JSONArrayToFArray((JSONArray) value), calculator);
            } else {
                // A null lookup result falls through to the check below, which returns the value
                // unchanged.
                res = dict.get(value, calculator);
            }
            // 字典中无对应值时返回原对象
            return res == null ? value : res;
        }
        return super.present(value, calculator);
    }

    /**
     * 返回格式化后的字典对象
     *
     * @param value 对象值
     * @return 格式化后的字典对象
     */
    public Object present(Object value, Calculator calculator, ColumnRow cr) {
        // The cell position is ignored, so the result is the same as the two-argument call.
        return present(value, calculator);
    }

    @Override
    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
        if (dict != null) {
            dict.analyzeCorrelative(calculator, exTool, currentCr);
        }
    }

    @Override
    public String[] dependence(CalculatorProvider ca) {
        if (dict == null) {
            return super.dependence(ca);
        }
        return dict.dependence(ca);
    }

    /**
     * 读取XML
     *
     * @param reader XML
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            // Both tag names are accepted when reading, while the tag written out is left to
            // DataCoreXmlUtils.
            if ("Dictionary".equals(name) ||
                    "Dict".equals(name)) {
                dict = DataCoreXmlUtils.readXMLDictionary(reader);
            }
        }
    }

    /**
     * 写出XML
     *
     * @param writer 写出流对象
     */
    public void writeXML(XMLPrintWriter writer) {
        // Nothing is written when there is no dictionary, so reading that output into a fresh
        // instance leaves dict null.
        if (dict != null) {
            DataCoreXmlUtils.writeXMLDictionary(writer, dict);
        }
    }


    /**
     * 判断两个对象是否相等
     *
     * @param obj 比较对象
     * @return 相同返回true,否则返回FALSE
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof DictPresent &&
                ComparatorUtils.equals(this.dict,
                        ((DictPresent) obj).dict);
    }

    /**
     * 拷贝
     *
     * @return 拷贝对象
     * @throws CloneNotSupportedException 克隆错误时抛出
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DictPresent obj = (DictPresent) super.clone();

        if (this.dict != null) {
            // The parent clone is followed by a dictionary clone, so the copy does not share its
            // dictionary with this instance.
            obj.dict = (Dictionary) this.dict.clone();
        }

        return obj;
    }
}
