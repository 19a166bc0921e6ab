/*
 * Adapts the base dialect to DB2: double-quoted identifiers, DB2 column type names, an identity
 * clause for new columns, and paging by wrapping a query in a rownumber() over() window. Procedure
 * parameters are read from SYSCAT.PROCPARMS through a bound value, while procedure source comes
 * from syscat.routines as a character stream. getProcedureSql delegates to
 * getProcedureParametersSql, so the inherited isSupportFetchText sees a non-empty query and
 * reports support. Fetch size is held per instance, 50 by default and changed through
 * setFetchSize.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.DataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.general.FRLogger;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialect for IBM DB2.
 *
 */
public class DB2Dialect extends AbstractDialect implements Cloneable {
    /**
     * Replaces the base class's shared fetch size for this object only.
     */
    private int db2FetchSize = 50;
    /**
     * Appended after the column type by createSequence, so a column typed integer gets an identity
     * that counts from 1 upward by 1.
     */
    private String defaultAutoIncrease = "GENERATED ALWAYS AS IDENTITY (START WITH 1,INCREMENT BY 1,MINVALUE 1,NO CACHE)";

    public DB2Dialect() {
        this.left_quote = "\"";
        this.right_quote = "\"";
    }

    /**
     * Generates the SQL for a column type
     *
     * @param columnType the type descriptor
     * @param columnSize the size of an entry of the given type
     * @return columnType type name
     */
    @Override
    public String columnType2SQL(int columnType, String columnSize) {
        // Sized types embed columnSize verbatim, so VARCHAR with 20 gives varchar(20); unlisted
        // types fall back to TypeUtils.
        switch (columnType) {
            case Types.BIT:
                return "varchar(1)";
            case Types.TINYINT:
                return "smallint";
            case Types.LONGVARBINARY:
                return "long varchar";
            case Types.VARBINARY:
                return "varbinary(" + columnSize + ")";
            case Types.LONGVARCHAR:
                return "long varchar";
            case Types.CHAR:
                return "char(" + columnSize + ")";
            case Types.NUMERIC:
                return "numeric(" + columnSize + ")";
            case Types.DECIMAL:
                return "decimal(" + columnSize + ")";
            case Types.INTEGER:
                return "integer";
            case Types.VARCHAR:
                return "varchar(" + columnSize + ")";
            case Types.BLOB:
                return "blob(" + columnSize + ")";
            default:
                return TypeUtils.getTypeName(columnType);
        }
    }

    @Override
    public int getFetchSize() {
        return db2FetchSize;
    }

    public void setFetchSize(int size) {
        this.db2FetchSize = size;
    }

    @Override
    public String createSequence(Connection conn, String tableName, String columnName, String columnType) {
        return new StringBuffer()
                .append(columnType)
                .append(' ')
                .append(defaultAutoIncrease)
                .toString();
    }

    @Override
    public String getIdentitySelectString() {
        return "values identity_val_local()";
    }

    @Override
    public String getLimitString(String query, int offset, int limit) {
        // Text before the first select is kept in front. For select a from t order by a with
        // offset 10 and limit 20, the result is select * from ( select rownumber() over(order by
        // a) as rownumber_, a from t order by a ) as temp_ where rownumber_ between 11 and 20, so
        // limit is the last row number, inclusive.
        int startOfSelect = query.toLowerCase().indexOf("select");

        StringBuffer pagingSelect = new StringBuffer(query.length() + 100).
                append(query.substring(0, startOfSelect)) //add the comment
                .append("select * from ( select ")         //nest the main query
                .append(getRowNumber(query));

        // With DISTINCT the whole query is nested as row_ and numbered from outside, and
        // getRowNumber leaves ORDER BY out of the window.
        if (hasDistinct(query)) {
            pagingSelect.append(" row_.* ")
                    .append("from ( ")
                    .append(query.substring(startOfSelect))
                    .append(" ) as row_");        //put the query into a subquery, necessary to use the distinct
        } else {
            pagingSelect.append(query.substring(startOfSelect + 6)); //add the rest of the query after the select
        }

        pagingSelect.append(" ) as temp_ where rownumber_ ");

        //add the restriction to the outer select
        pagingSelect.append("between " + (offset + 1) + " and " + limit);
        return pagingSelect.toString();
    }

    private static boolean hasDistinct(String query) {
        return query.toLowerCase().indexOf("select distinct") >= 0;
    }

    /**
     * Render the row number construct for DB2
     * @param sql the query
     * @return the row number construct
     */
    private String getRowNumber(String sql) {
        StringBuffer rownumber = new StringBuffer(50)
                .append("rownumber() over(");

        // ORDER BY is copied into the window from its first occurrence to the end of the query, so
        // numbering follows the query's order; without one, or for a distinct query, over() stays
        // empty.
        int orderByIndex = sql.toLowerCase().indexOf("order by");

        if (orderByIndex > 0 && !hasDistinct(sql)) {
            rownumber.append(sql.substring(orderByIndex));
        }

        rownumber.append(") as rownumber_,");

        return rownumber.toString();
    }

    @Override
    public String quartzDelegateClass() {
        // No delegate class is named for this dialect; DB2V8Dialect supplies one.
        return "";
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone gives a shallow copy carrying this instance's fetch size and quotes.
        return super.clone();
    }



    @Override
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String name, String parameterDefaultValue) {
        List list = new ArrayList();
        // Parameters are matched by exact PROCNAME through a bound value with no schema filter,
        // and each row becomes a parameter carrying the given default value.
        String query = "SELECT * FROM SYSCAT.PROCPARMS where PROCNAME=?";
        PreparedStatement stat = null;
        ResultSet resultSet = null;
        try {
            stat = conn.prepareStatement(query);
            stat.setString(1, name);
            resultSet = stat.executeQuery();
            while (resultSet.next()) {
                String parameterName = resultSet.getString("PARMNAME");
                String plsType = resultSet.getString("TYPENAME");
                String inOut = resultSet.getString("PARM_MODE");
                StoreProcedureParameter tempPara = new StoreProcedureParameter(parameterName, parameterDefaultValue, sql2ParameterType(inOut), sql2ColumnTypeForProcedure(plsType));
                list.add(tempPara);
            }
        } catch (SQLException e) {
            // Errors are logged and the parameters read so far are returned.
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(stat);
        }
        return (StoreProcedureParameter[]) list.toArray(new StoreProcedureParameter[list.size()]);
    }

    @Override
    protected String getProcedureParametersSql(String ProcedureName) {
        // escape single quotes so the name stays inside the literal
        String escapedName = ProcedureName == null ? null : ProcedureName.replace("'", "''");
        // For example, O'X ends up as 'O''X' inside the literal.
        return "SELECT text FROM syscat.routines WHERE ROUTINENAME='" + escapedName + "' AND ROUTINETYPE='P'";
    }

    @Override
    public String getStoreProcedureText(Connection conn, String name) {
        // Only the last dotted segment names the routine, and only the first matching row is read.
        String[] tableName = name.split("\\.");
        String query = getProcedureSql(tableName[tableName.length - 1]);
        Statement stat = null;
        ResultSet resultSet = null;

        try {
            stat = conn.createStatement();
            resultSet = stat.executeQuery(query);

            if (!resultSet.next()) {
                return "ERROR FETCHING...";
            }

            // The text column is read as a character stream so long routine bodies come back whole
            // through reader2String.
            Reader reader = resultSet.getCharacterStream("text");

            if (reader == null) {
                return "ERROR FETCHING...";
            }

            BufferedReader bf = new BufferedReader(reader);
            return DataUtils.reader2String(bf);

        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return "ERROR FETCHING...";
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(stat);
        }
    }

    @Override
    protected String getProcedureSql(String procedureName) {
        // Source and parameter lookups share one syscat.routines query here.
        return getProcedureParametersSql(procedureName);
    }
}
