// Stands in for SAP JCo's AbstractMetaData (com.sap.conn.jco.rt), which no Maven registry serves.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoListMetaData;

import java.util.ArrayList;
import java.util.List;

/**
 * Field descriptions kept in the order they were added.
 */
public abstract class AbstractMetaData implements JCoListMetaData {

    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Integer> types = new ArrayList<Integer>();
    private final List<AbstractMetaData> fields = new ArrayList<AbstractMetaData>();
    private final List<String> descriptions = new ArrayList<String>();

    protected AbstractMetaData(String name) {
        this.name = name;
    }

    public void add(String name, int type, JCoListMetaData fields, String description) {
        names.add(name);
        types.add(Integer.valueOf(type));
        this.fields.add((AbstractMetaData) fields);
        descriptions.add(description);
    }

    public int getFieldCount() {
        return names.size();
    }

    public String getName(int index) {
        return names.get(index);
    }

    public int getType(int index) {
        return types.get(index).intValue();
    }

    public String getTypeAsString(int index) {
        // Every type other than CHAR, INT and STRUCTURE reads as TABLE here, while JCo gives each
        // of its types its own name.
        switch (getType(index)) {
            case TYPE_CHAR:
                return "CHAR";
            case TYPE_INT:
                return "INT";
            case TYPE_STRUCTURE:
                return "STRUCTURE";
            default:
                return "TABLE";
        }
    }

    public String getDescription(int index) {
        return descriptions.get(index);
    }

    /**
     * The description of the fields of a structure or table field.
     */
    public AbstractMetaData getRecordMetaData(int index) {
        return fields.get(index);
    }

    /**
     * @throws IllegalArgumentException when no field has the name
     */
    public int indexOf(String fieldName) {
        int index = names.indexOf(fieldName);
        if (index < 0) {
            throw new IllegalArgumentException("Field " + fieldName + " is not a member of " + name);
        }
        return index;
    }
}
