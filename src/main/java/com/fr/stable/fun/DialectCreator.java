package com.fr.stable.fun;

import com.fr.data.impl.Connection;

/**
 * A plugin that chooses the database dialect of a connection.
 */
public interface DialectCreator {

    /**
     * @return the dialect class for the connection, made with its public no-argument constructor
     */
    Class generate(Connection connection);
}
