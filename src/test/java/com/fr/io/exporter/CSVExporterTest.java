/*
 * Exports ExcelExporterTest's sales sheet, with one extra cell, to CSV and reads it line by line.
 * Each row becomes one line with one comma-separated field per column of the sheet, and each value
 * is written in its cell's format. A field containing a comma or a quote is wrapped in quotes,
 * with inner quotes doubled.
 */
package com.fr.io.exporter;

import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;

import static com.fr.io.exporter.ExcelExporterTest.book;
import static com.fr.io.exporter.ExcelExporterTest.salesSheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CSVExporterTest {

    @Test
    public void eachRowIsALineOfAFieldPerColumnInTheCellsFormats() throws Exception {
        WorkSheet sheet = salesSheet();
        // The cell at column 2, row 2 widens the sheet to three columns, so earlier rows gain
        // empty trailing fields, as in "Sales,,".
        sheet.addCellElement(new DefaultTemplateCellElement(2, 2, "a, b"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new CSVExporter().export(out, book(sheet));
        BufferedReader lines = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(out.toByteArray())));
        assertEquals("Sales,,", lines.readLine());
        // Values appear in their cell formats, a number with two decimals and a date as
        // year-month-day.
        assertEquals("12.50,2014-05-13,", lines.readLine());
        // The comma inside the value forces the field into quotes.
        assertEquals(",,\"a, b\"", lines.readLine());
        assertNull(lines.readLine());
    }

    @Test
    public void aFieldWithAQuoteIsQuotedAndItsQuotesDoubled() throws Exception {
        WorkSheet sheet = salesSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(2, 2, "say \"hi\""));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new CSVExporter().export(out, book(sheet));
        assertEquals(",,\"say \"\"hi\"\"\"", out.toString().split("\r?\n")[2]);
    }
}
