/*
 * Declares the database-specific hooks that the data layer calls instead of writing SQL or
 * converting values itself. DialectFactory returns one implementation per connection, chosen by
 * the product name and major version in the metadata, or AbstractDialect when unknown.
 * DataCoreUtils and DBUtils then route their work through that instance: table and column names
 * into SELECT text, values bound to statements, and values read back from result sets.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.transaction.NotSupportedException;

/**
 * The SQL and metadata rules of one kind of database: how names and types are written, how
 * paged and limited queries are built, and how tables, schemas and procedures are listed.
 */
public interface Dialect {

    int getFetchSize();

    /**
     * createSelectSQL passes each requested column through this and joins the results with ", ",
     * so any quoting must fit inside a comma-separated select list.
     */
    String column2SQL(String columnName);

    String column2SQL4WhereSQL(String columnName, int dataType);

    String columnType2SQL(int columnType, String columnSize);

    /**
     * Supplies the text after FROM in both createSelectSQL forms; the schema-and-name overload
     * wraps its arguments in a new Table first.
     */
    String table2SQL(Table table);

    String[] getSchemas(Connection conn) throws Exception;

    TableProcedure[] getTableProcedure(Connection connection, String schema, boolean datamartQuery) throws Exception;

    TableProcedure[] getProcedureList(Connection connection, ResultSet result, String catalog, String schema);

    boolean supportsUniqueConstraintInCreateAlterTable();

    boolean supportsUniqueViolationExceptionCheck();

    boolean isUniqueViolationException(SQLException se);

    String getStoreProcedureText(Connection conn, String name);

    String dealWithShowText(String procedureName, String originalText);

    String createSequence(Connection conn, String tableName, String columnName, String columnType);

    String getIdentitySelectString(String table, String column, int type) throws Exception;

    void setAutoCommit(Connection conn, boolean autoCommit) throws SQLException;

    String getLimitString(String query, int offset, int limit);

    String getCountSql(String sql);

    /**
     * applyColumnTypeValue asks this only after a plain java.util.Date has become a Timestamp;
     * when it answers true, just the calendar year is bound, as an int.
     */
    boolean isYearData(Connection conn, int type, Table table, String name);

    String quartzDelegateClass();

    String defaultValidationQuery(Connection conn);

    boolean isSupportFetchText();

    List getTableFieldsInfor(Connection conn, String tableName, String schema, String dbLink);

    /**
     * The last step of getResultSetObject: it gets the handler's value, already charset-converted
     * when requested, together with the column's java.sql.Types code.
     */
    Object parseValue(Object object, int columnType);

    StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String name, String parameterDefaultValue);

    /**
     * applyColumnTypeValue builds a fresh factory for each bound value whose column type is
     * non-zero and not a year, and picks the handler by the boxed type code.
     */
    SQLTypeHandlerFactory buildSQLTypeHandlerFactory();

    boolean supportsCascadeDelete();

    String buildForeignKeyString(String constraintName, String[] foreignKey,
                                 String referencedTable, String[] primaryKey,
                                 boolean referencesPrimaryKey);

    ResultSet createLimitResultSet(com.fr.data.impl.Connection database, Connection conn, Statement stmt, String[] fieldNames, String schema, String tableName, String dbLink, long startRow) throws SQLException;

    String createLimitSQL(String sql, String[] fieldNames, long startRow) throws NotSupportedException;

    String getSpecificRowSql(String sql, int row);

    String getRowRangeSql(String sql, int start, int end, String[] fieldNames);

    String getTopNRowSql(int N, Table table);

    boolean isSupportQueryWhileInsert(int tableNumber);

    ColumnInformation[] getColumnInformation(Connection conn, ResultSet rs, String sql, String oldCharset, String newCharset) throws SQLException;
}
