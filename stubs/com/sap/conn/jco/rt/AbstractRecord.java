// Stands in for SAP JCo's AbstractRecord (com.sap.conn.jco.rt), which no Maven registry serves.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoRecordField;
import com.sap.conn.jco.JCoRecordFieldIterator;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

/**
 * Field values described by metadata. A new record holds "" in CHAR fields, 0 in INT fields, and
 * an empty structure or table in the others.
 */
public abstract class AbstractRecord implements JCoRecord {

    protected final AbstractMetaData metaData;

    protected AbstractRecord(AbstractMetaData metaData) {
        this.metaData = metaData;
    }

    /**
     * The values that the record methods read and write.
     */
    protected abstract Object[] current();

    protected Object[] newValues() {
        Object[] values = new Object[metaData.getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            switch (metaData.getType(i)) {
                case JCoMetaData.TYPE_CHAR:
                    values[i] = "";
                    break;
                case JCoMetaData.TYPE_INT:
                    values[i] = Integer.valueOf(0);
                    break;
                case JCoMetaData.TYPE_STRUCTURE:
                    values[i] = new DefaultStructure(metaData.getRecordMetaData(i));
                    break;
                default:
                    values[i] = new DefaultTable(metaData.getRecordMetaData(i));
            }
        }
        return values;
    }

    public int getFieldCount() {
        return metaData.getFieldCount();
    }

    public JCoMetaData getMetaData() {
        return metaData;
    }

    public JCoFieldIterator getFieldIterator() {
        return new FieldIterator();
    }

    public Object getValue(int index) {
        return current()[index];
    }

    public Object getValue(String name) {
        return getValue(metaData.indexOf(name));
    }

    public String getString(int index) {
        Object value = getValue(index);
        return value == null ? null : value.toString();
    }

    public void setValue(int index, Object value) {
        int type = metaData.getType(index);
        if (type == JCoMetaData.TYPE_CHAR) {
            value = value == null ? "" : value.toString();
        } else if (type == JCoMetaData.TYPE_INT) {
            // Text that is not a whole number makes Integer.valueOf throw NumberFormatException,
            // and a null value gives NullPointerException; JCo's own records throw a JCo
            // conversion exception when a value does not fit the field.
            value = value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString().trim());
        }
        current()[index] = value;
    }

    public void setValue(String name, Object value) {
        setValue(metaData.indexOf(name), value);
    }

    public JCoStructure getStructure(String name) {
        return (JCoStructure) getValue(name);
    }

    public JCoTable getTable(String name) {
        return (JCoTable) getValue(name);
    }

    public String getClassNameOfValue(String name) {
        return classNameOfValue(metaData.indexOf(name));
    }

    private String classNameOfValue(int index) {
        switch (metaData.getType(index)) {
            case JCoMetaData.TYPE_CHAR:
                return "java.lang.String";
            case JCoMetaData.TYPE_INT:
                return "java.lang.Integer";
            case JCoMetaData.TYPE_STRUCTURE:
                return "com.sap.conn.jco.JCoStructure";
            default:
                return "com.sap.conn.jco.JCoTable";
        }
    }

    /**
     * Walks the fields; each reads the record's current values when asked.
     */
    protected class FieldIterator implements JCoRecordFieldIterator {

        private int next = 0;

        public boolean hasNextField() {
            return next < metaData.getFieldCount();
        }

        public JCoField nextField() {
            return nextRecordField();
        }

        public JCoRecordField nextRecordField() {
            final int index = next++;
            return new JCoRecordField() {
                public String getName() {
                    return metaData.getName(index);
                }

                public String getTypeAsString() {
                    return metaData.getTypeAsString(index);
                }

                public String getClassNameOfValue() {
                    return classNameOfValue(index);
                }

                public String getString() {
                    return AbstractRecord.this.getString(index);
                }
            };
        }
    }
}
