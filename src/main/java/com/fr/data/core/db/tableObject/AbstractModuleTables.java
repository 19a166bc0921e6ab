package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The tables a module keeps in a database. The list is filled once, by initTableObjectList when
 * the object is made; generatorModuleTables creates those of them that are missing.
 */
public abstract class AbstractModuleTables {

    protected List tableObjectList = new ArrayList();

    public AbstractModuleTables() {
        // This runs inside the constructor, before any subclass field initializers.
        // initTableObjectList must not rely on fields that the subclass sets.
        initTableObjectList();
    }

    /**
     * Adds the module's table objects to tableObjectList.
     */
    protected abstract void initTableObjectList();

    /**
     * Creates, in the dialect of the connected database, each listed table that the database does
     * not have yet; a table object without a table is skipped. Each creation is committed when the
     * connection does not commit by itself. The first failure stops the work and is thrown.
     */
    public void generatorModuleTables(Connection conn) throws SQLException {
        Dialect dialect = DialectFactory.generateDialect(conn);
        for (int i = 0; i < tableObjectList.size(); i++) {
            TableObject tableObject = (TableObject) tableObjectList.get(i);
            Table table = tableObject.getTable();
            // A table that exists is left as it is. Its columns are not compared, so a changed
            // definition is never applied.
            if (table == null || tableExists(conn, table)) {
                continue;
            }
            tableObject.createTable(conn, dialect);
            // Committing after each table keeps the ones already created when a later one fails.
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        }
    }

    /**
     * Whether the database lists a table of this name, in its schema when it has one; the case of
     * the name does not matter, since databases keep unquoted names in upper or lower case.
     */
    private static boolean tableExists(Connection conn, Table table) throws SQLException {
        DatabaseMetaData metaData = conn.getMetaData();
        // In JDBC getTables, a null schema means the schema does not narrow the search.
        String schema = StringUtils.isBlank(table.getSchema()) ? null : table.getSchema();
        // A null name pattern lists every table. The loop then matches the name without regard to
        // case.
        ResultSet rs = metaData.getTables(null, schema, null, new String[]{"TABLE"});
        try {
            while (rs.next()) {
                if (table.getName().equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
                    return true;
                }
            }
            return false;
        } finally {
            rs.close();
        }
    }
}
