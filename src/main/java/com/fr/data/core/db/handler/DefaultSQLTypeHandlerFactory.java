package com.fr.data.core.db.handler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The handler factory shared by dialects that need no handlers of their own.
 */
public class DefaultSQLTypeHandlerFactory implements SQLTypeHandlerFactory {

    private static final DefaultSQLTypeHandlerFactory INSTANCE = new DefaultSQLTypeHandlerFactory();

    private static final SQLTypeHandler BLOB_HANDLER = new BlobTypeHandler();

    /**
     * This handler holds no state, so one instance serves every dialect that uses this factory.
     */
    private static final SQLTypeHandler OBJECT_HANDLER = new SQLTypeHandler() {

        public void setValue(PreparedStatement ps, int i, Object value, int columnType) throws SQLException {
            if (value == null) {
                // A null is bound through setNull, typed by the column.
                ps.setNull(i, columnType);
            } else {
                ps.setObject(i, value, columnType);
            }
        }

        public Object getValue(ResultSet rs, int index, int type) throws SQLException {
            // The type is not used when reading; the driver decides the Java class of the value.
            return rs.getObject(index);
        }
    };

    private DefaultSQLTypeHandlerFactory() {
    }

    public static DefaultSQLTypeHandlerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Binary columns go through {@link BlobTypeHandler}; every other column is read and bound as
     * the JDBC driver's own object.
     */
    public SQLTypeHandler getTypeHandler(Integer type) {
        // A null type throws NullPointerException when it is unboxed.
        switch (type.intValue()) {
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return BLOB_HANDLER;
            default:
                return OBJECT_HANDLER;
        }
    }
}
