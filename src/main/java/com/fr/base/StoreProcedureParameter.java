package com.fr.base;

/**
 * A declared parameter of a stored procedure: its name, default value, mode code (schema:
 * 2147483646 IN, 2147483645 OUT, 2147483644 IN/OUT) and JDBC type (a java.sql.Types code).
 */
public class StoreProcedureParameter {

    private String name;
    private Object value;
    private int schema;
    private int type;

    public StoreProcedureParameter(String name, int schema, int type) {
        this(name, null, schema, type);
    }

    public StoreProcedureParameter(String name, Object value, int schema, int type) {
        this.name = name;
        this.value = value;
        this.schema = schema;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getSchema() {
        return schema;
    }

    public int getType() {
        return type;
    }
}
