package com.fr.data.core.db.handler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Converts the values of one kind of column between Java objects and JDBC.
 */
public interface SQLTypeHandler {

    /**
     * Binds value as parameter i of ps, for a column of the given java.sql.Types code.
     */
    void setValue(PreparedStatement ps, int i, Object value, int columnType) throws SQLException;

    /**
     * Reads column index of the current row of rs, for a column of the given java.sql.Types code.
     */
    Object getValue(ResultSet rs, int index, int type) throws SQLException;
}
