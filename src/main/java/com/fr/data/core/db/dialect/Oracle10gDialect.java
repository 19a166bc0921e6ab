package com.fr.data.core.db.dialect;

/**
 * Dialect for Oracle 10g and later; stored procedures read its DATE columns as timestamps.
 */
public class Oracle10gDialect extends OracleDialect {
}
