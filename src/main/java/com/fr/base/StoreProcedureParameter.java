package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.Types;

/**
 * A declared parameter of a stored procedure: its name, default value, mode code (schema:
 * 2147483646 IN, 2147483645 OUT, 2147483644 IN/OUT) and JDBC type (a java.sql.Types code).
 */
public class StoreProcedureParameter extends Parameter {

    private int schema;
    private int type;

    /**
     * An IN parameter of type VARCHAR with no name, to be read from XML.
     */
    public StoreProcedureParameter() {
        // The default mode is IN, the first of the three schema codes.
        this(null, 2147483646, Types.VARCHAR);
    }

    public StoreProcedureParameter(String name, int schema, int type) {
        this(name, null, schema, type);
    }

    public StoreProcedureParameter(String name, Object value, int schema, int type) {
        super(name, value);
        this.schema = schema;
        this.type = type;
    }

    public int getSchema() {
        return schema;
    }

    public int getType() {
        return type;
    }

    public void setSchema(int schema) {
        this.schema = schema;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Reads name, type and schema from "Attributes" and the value from "O".
     */
    public void readXML(XMLableReader reader) {
        // Only child elements hold data; the parameter's own element is passed over.
        if (!reader.isChildNode()) {
            return;
        }
        if ("Attributes".equals(reader.getTagName())) {
            // An attribute left out keeps the current value, so an element changes only what it
            // names.
            setName(reader.getAttrAsString("name", getName()));
            type = reader.getAttrAsInt("type", type);
            schema = reader.getAttrAsInt("schema", schema);
        } else if ("O".equals(reader.getTagName())) {
            setValue(Parameter.readValue(reader));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The attribute names must stay the same as those readXML reads; readXML takes the value
        // back from the element named O.
        writer.startTAG("Attributes").attr("name", getName()).attr("type", type).attr("schema", schema).end();
        Parameter.writeValue(writer, getValue());
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof StoreProcedureParameter)) {
            return false;
        }
        StoreProcedureParameter other = (StoreProcedureParameter) obj;
        // Name, value, mode and type must all match; parameters differing only in mode or type are
        // not equal.
        return ComparatorUtils.equals(getName(), other.getName()) && ComparatorUtils.equals(getValue(), other.getValue())
                && schema == other.schema && type == other.type;
    }
}
