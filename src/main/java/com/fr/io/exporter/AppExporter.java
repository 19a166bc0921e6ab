package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;

/**
 * Writes a calculated workbook to a stream in one file format.
 */
public interface AppExporter {

    /**
     * Writes the book to the stream; the stream is flushed, not closed.
     */
    void export(OutputStream out, ResultWorkBook book) throws Exception;
}
