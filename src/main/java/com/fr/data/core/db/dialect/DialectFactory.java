package com.fr.data.core.db.dialect;

import com.fr.data.core.db.DBUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.FRLogger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Chooses the dialect of a database by the product name and version its metadata gives.
 */
public class DialectFactory {

    /**
     * A major version of 10 or more gives Oracle10gDialect, so 11 does too, while 9 gives
     * OracleDialect.
     */
    private static final int ORACLE_10G = 10;
    /**
     * A major version of 8 or more gives DB2V8Dialect, and anything lower gives DB2Dialect.
     */
    private static final int DB2_V8 = 8;

    private DialectFactory() {
    }

    /**
     * The dialect of the database of the named connection of the data sources; the base dialect
     * when there is no such connection or it can't be opened.
     */
    public static Dialect getDialectByName(String connectionName) {
        com.fr.data.impl.Connection database = DatasourceManager.getInstance().getConnection(connectionName);
        if (database == null) {
            return new AbstractDialect();
        }
        Connection conn = null;
        try {
            conn = database.createConnection();
            return generateDialect(conn);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return new AbstractDialect();
        } finally {
            // The connection is opened only to choose the dialect. It is closed before returning,
            // whether or not that succeeds.
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * The dialect of the connected database; the base dialect when the product is not known or
     * the metadata can't be read.
     */
    public static Dialect generateDialect(Connection conn) {
        if (conn == null) {
            return new AbstractDialect();
        }
        try {
            DatabaseMetaData metaData = conn.getMetaData();
            String product = metaData.getDatabaseProductName();
            // Lowercasing makes matching ignore case. A null product name is handled as unknown.
            product = product == null ? "" : product.toLowerCase();
            // The first match wins, so order matters. DB2 alone must start the name, while the
            // others may appear anywhere in it.
            if (product.indexOf("derby") >= 0) {
                return new DerbyDialect();
            } else if (product.indexOf("mysql") >= 0) {
                return new MySQLDialect();
            } else if (product.indexOf("oracle") >= 0) {
                return metaData.getDatabaseMajorVersion() >= ORACLE_10G ? new Oracle10gDialect() : new OracleDialect();
            } else if (product.indexOf("microsoft sql server") >= 0) {
                return new MSSQLDialect();
            } else if (product.startsWith("db2")) {
                return metaData.getDatabaseMajorVersion() >= DB2_V8 ? new DB2V8Dialect() : new DB2Dialect();
            } else if (product.indexOf("sybase") >= 0 || product.indexOf("adaptive server") >= 0) {
                return new SybaseDialect();
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        // An unknown product and a metadata failure both end here with the base dialect.
        return new AbstractDialect();
    }
}
