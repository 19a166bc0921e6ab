package com.fr.data.core.db.dialect;

/**
 * Dialect for Microsoft SQL Server; table data runs its queries through a CallableStatement.
 */
public class MSSQLDialect extends AbstractDialect {
}
