package com.fr.data.core.db.handler;

/**
 * The handler factory shared by dialects that need no handlers of their own.
 */
public class DefaultSQLTypeHandlerFactory implements SQLTypeHandlerFactory {

    private static final DefaultSQLTypeHandlerFactory INSTANCE = new DefaultSQLTypeHandlerFactory();

    private DefaultSQLTypeHandlerFactory() {
    }

    public static DefaultSQLTypeHandlerFactory getInstance() {
        return INSTANCE;
    }
}
