package com.fr.write.config;

import com.fr.base.Parameter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DBManipulation;

/**
 * One database column of a DML config and where its value comes from: a cell, a parameter, a
 * formula or a fixed value. Key columns pick the record to change.
 */
public class ColumnConfig implements XMLable {

    /**
     * The name of the element that writeXML starts.
     */
    public static final String XML_TAG = "ColumnConfig";

    private String columnName;
    private Object columnValue;
    private boolean isKey;
    private boolean skipUnmodified;

    public ColumnConfig() {
    }

    public ColumnConfig(String columnName, Object columnValue, boolean isKey, boolean skipUnmodified) {
        this.columnName = columnName;
        this.columnValue = columnValue;
        this.isKey = isKey;
        this.skipUnmodified = skipUnmodified;
    }

    public String getColumnName() {
        return columnName;
    }

    public Object getColumnValue() {
        return columnValue;
    }

    public boolean isKey() {
        return isKey;
    }

    /**
     * Whether the column is left out of an update when its cell was not changed.
     */
    public boolean isSkipUnmodified() {
        return skipUnmodified;
    }

    /**
     * Reads the attributes of the "ColumnConfig" element, then its value from the children, as
     * {@link DBManipulation#readColumnValue} reads them.
     */
    public void readXML(XMLableReader reader) {
        // Reading happens only at the element's attribute event. A missing attribute gives a null
        // name or a false flag.
        if (reader.isAttr()) {
            columnName = reader.getAttrAsString("name", null);
            isKey = reader.getAttrAsBoolean("isKey", false);
            skipUnmodified = reader.getAttrAsBoolean("skipUnmodified", false);
            // The value's child tags must stay what writeXML writes, or a value does not survive a
            // write and a read.
            columnValue = DBManipulation.readColumnValue(reader);
        }
    }

    /**
     * Writes a "ColumnConfig" element holding the value: a cell as "ColumnRow", a parameter as
     * "Parameter", anything else as "O".
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("name", columnName).attr("isKey", isKey).attr("skipUnmodified", skipUnmodified);
        if (columnValue instanceof ColumnRow) {
            ColumnRow cr = (ColumnRow) columnValue;
            // A cell is written by its column and row only.
            writer.startTAG("ColumnRow").attr("column", cr.column).attr("row", cr.row).end();
        } else if (columnValue instanceof Parameter) {
            writer.startTAG("Parameter");
            ((Parameter) columnValue).writeXML(writer);
            writer.end();
        } else {
            // Any value that is neither a cell nor a parameter goes through
            // GeneralXMLTools.writeObject.
            GeneralXMLTools.writeObject(writer, columnValue);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ColumnConfig cloned = (ColumnConfig) super.clone();
        // The value is cloned as well, so changing the copy's value leaves the original's alone.
        // The name is a String and the flags are primitives, so sharing them is harmless.
        cloned.columnValue = StableUtils.cloneObject(columnValue);
        return cloned;
    }
}
