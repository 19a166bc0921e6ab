package com.fr.data.core.db.dialect;

/**
 * Dialect for Oracle. It reads the text of a procedure inside a package from the package body
 * source kept in USER_SOURCE.
 */
public class OracleDialect extends AbstractDialect {

    /**
     * The whole body of the package, one source line a row in line order; the caller cuts the
     * named procedure out of it.
     */
    protected String getProcedureSql(String packageName, String procedureName) {
        // escape single quotes so the name stays inside the literal
        String escapedName = packageName.replace("'", "''");
        // ORDER BY LINE returns the rows in source order, so joining them in turn gives back the
        // body text of the package.
        return "SELECT TEXT FROM USER_SOURCE WHERE NAME='" + escapedName + "' AND TYPE='PACKAGE BODY' ORDER BY LINE";
    }

    @Override
    protected String getValueName() {
        // Names the single column that getProcedureSql selects.
        return "TEXT";
    }
}
