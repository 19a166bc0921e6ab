package com.fr.data.core.db.dml;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;

/**
 * A database table named by its schema (may be blank) and its name. Two tables are equal when
 * both schema and name are.
 */
public class Table {

    private String schema;
    private String name;

    /**
     * A table without a schema.
     */
    public Table(String name) {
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
        if (StringUtils.isBlank(schema)) {
            return name;
        }
        return schema + "." + name;
    }
}
