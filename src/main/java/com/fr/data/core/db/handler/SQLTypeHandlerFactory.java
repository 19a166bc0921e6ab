package com.fr.data.core.db.handler;

/**
 * Gives the SQLTypeHandler for each kind of column of one dialect.
 */
public interface SQLTypeHandlerFactory {

    /**
     * @param type a java.sql.Types code
     */
    SQLTypeHandler getTypeHandler(Integer type);
}
