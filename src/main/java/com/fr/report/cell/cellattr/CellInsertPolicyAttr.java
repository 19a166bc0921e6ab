package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * What a cell of a fill-in report holds in a row that users append: a copy of the value above
 * (copy), a default value (default) or nothing (null).
 */
public class CellInsertPolicyAttr implements XMLable {

    public static final String XML_TAG = "CellInsertPolicy";

    /**
     * Policies are compared as strings, and readXML keeps any other string as it is.
     */
    public static final String INSERT_POLICY_NULL = "null";
    public static final String INSERT_POLICY_DEFAULT = "default";
    public static final String INSERT_POLICY_COPY = "copy";

    /**
     * The null policy is both the default here and the fallback when the attribute is missing.
     */
    private String insertPolicy = INSERT_POLICY_NULL;
    private Object defaultInsertValue;

    public CellInsertPolicyAttr() {
    }

    public String getInsertPolicy() {
        return insertPolicy;
    }

    public void setInsertPolicy(String insertPolicy) {
        this.insertPolicy = insertPolicy;
    }

    /**
     * The value of the cell in an appended row when the policy is default.
     */
    public Object getDefaultInsertValue() {
        return defaultInsertValue;
    }

    public void setDefaultInsertValue(Object defaultInsertValue) {
        this.defaultInsertValue = defaultInsertValue;
    }

    /**
     * Reads the policy from the attributes, the default value from an "O" child.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            insertPolicy = reader.getAttrAsString("policy", INSERT_POLICY_NULL);
        } else if (reader.isChildNode() && "O".equals(reader.getTagName())) {
            // Children other than "O" are ignored.
            defaultInsertValue = GeneralXMLTools.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("policy", insertPolicy);
        // The default value is written under every policy, not only under default.
        GeneralXMLTools.writeObject(writer, defaultInsertValue);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        CellInsertPolicyAttr cloned = (CellInsertPolicyAttr) super.clone();
        // Only FCloneable values are copied; any other value is shared with the clone.
        if (defaultInsertValue instanceof FCloneable) {
            cloned.defaultInsertValue = ((FCloneable) defaultInsertValue).clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof CellInsertPolicyAttr
                && ComparatorUtils.equals(insertPolicy, ((CellInsertPolicyAttr) obj).insertPolicy)
                && ComparatorUtils.equals(defaultInsertValue, ((CellInsertPolicyAttr) obj).defaultInsertValue);
    }

    public int hashCode() {
        // Only the policy is hashed. This agrees with equals, since equal attributes share a
        // policy.
        return insertPolicy == null ? 0 : insertPolicy.hashCode();
    }
}
