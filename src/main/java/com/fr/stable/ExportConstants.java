package com.fr.stable;

/**
 * The limits of the Excel formats that exporters split a report by.
 */
public class ExportConstants {

    /**
     * Rows of an Excel 97-2003 sheet.
     */
    public static final int MAX_ROWS = 65536;
    /**
     * Columns of an Excel 97-2003 sheet.
     */
    public static final int MAX_COLS = 256;
    /**
     * Rows of an Excel 2007 sheet.
     */
    public static final int MAX_ROWS_2007 = 1048576;
    /**
     * Columns of an Excel 2007 sheet.
     */
    public static final int MAX_COLS_2007 = 16384;

    private ExportConstants() {
    }
}
