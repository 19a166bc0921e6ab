/*
 * Exports the sales sheet as plain text: rows joined by the platform's line separator, cells by
 * tabs, values in their cell formats, and no separator after the last row.
 */
package com.fr.io.exporter;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import static com.fr.io.exporter.ExcelExporterTest.book;
import static com.fr.io.exporter.ExcelExporterTest.salesSheet;
import static org.junit.Assert.assertEquals;

public class TextExporterTest {

    @Test
    public void eachRowIsALineOfTabbedCellsInTheirFormats() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TextExporter().export(out, book(salesSheet()));
        assertEquals("Sales" + System.getProperty("line.separator") + "12.50\t2014-05-13", out.toString());
    }
}
