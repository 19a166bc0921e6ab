package com.fr.data.core.db.handler;

import java.io.Reader;
import java.sql.Clob;

/**
 * A database Clob together with a reader of its text, used when the Clob itself can no longer
 * open a stream.
 */
public class ClobDelegate {

    private Clob clob;
    /**
     * A reader is consumed as it is read, so the one handed out serves a single read of the text.
     */
    private Reader reader;

    public ClobDelegate(Clob clob, Reader reader) {
        this.clob = clob;
        this.reader = reader;
    }

    public Clob getClob() {
        return clob;
    }

    public Reader getReader() {
        return reader;
    }
}
