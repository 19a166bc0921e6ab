package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A database table named by its schema (may be blank) and its name. Two tables are equal when
 * both schema and name are.
 */
public class Table implements XMLable {

    private String schema;
    private String name;

    /**
     * A table to be read from XML.
     */
    public Table() {
    }

    /**
     * A table without a schema.
     */
    public Table(String name) {
        // A null schema makes toString give the bare name.
        this(null, name);
    }

    public Table(String schema, String name) {
        this.schema = schema;
        this.name = name;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /**
     * The table as a statement names it, written in the dialect.
     */
    public String toStatementSQLString(Dialect dialect) {
        return dialect.table2SQL(this);
    }

    /**
     * Reads the schema and the name from the attributes of the "Table" element.
     */
    public void readXML(XMLableReader reader) {
        // Only an element with attributes sets the fields. Otherwise they keep their values.
        if (reader.isAttr()) {
            // A missing attribute reads as null.
            schema = reader.getAttrAsString("schema", null);
            name = reader.getAttrAsString("name", null);
        }
    }

    /**
     * Writes a "Table" element; a null schema or name is left out.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Table").attr("schema", schema).attr("name", name).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy. The copy shares only the two strings, which can't change.
        return super.clone();
    }

    /**
     * This combines the same two fields that equals compares, with null counting as 0, so equal
     * tables hash alike.
     */
    public int hashCode() {
        int result = schema == null ? 0 : schema.hashCode();
        return 31 * result + (name == null ? 0 : name.hashCode());
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Table)) {
            return false;
        }
        Table other = (Table) obj;
        return ComparatorUtils.equals(schema, other.schema) && ComparatorUtils.equals(name, other.name);
    }

    /**
     * @return "name", or "schema.name" when the schema is not blank; nothing is quoted
     */
    public String toString() {
        // Schema "dbo" and name "T" give "dbo.T". A blank schema gives just "T".
        if (StringUtils.isBlank(schema)) {
            return name;
        }
        return schema + "." + name;
    }
}
