package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;

/**
 * A table, view or stored procedure listed from a database: its schema, name and kind
 * ("TABLE", "VIEW", "PROCEDURE"), with the dialect that listed it.
 */
public class TableProcedure {

    private String schema;
    private String name;
    private String type;
    private Dialect dialect;

    /**
     * All values are kept as given. The schema may be null when the metadata lists none.
     */
    public TableProcedure(String schema, String name, String type, Dialect dialect) {
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.dialect = dialect;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
