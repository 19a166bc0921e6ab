package com.fr.general;

/**
 * A kind of record that the program stores in a record table of a database.
 */
public interface Record {

    /**
     * @return the name of the table the records go to
     */
    String getTableName();
}
