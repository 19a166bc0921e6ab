package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A table that a module of the program keeps in a database, and creates there when it is missing.
 */
public interface TableObject {

    /**
     * @return the table, or null when there is none to keep
     */
    Table getTable();

    /**
     * Creates the table in the database.
     */
    void createTable(Connection conn, Dialect dialect) throws SQLException;
}
