package com.fr.xml;

import com.fr.stable.ColumnRow;

/**
 * The frozen column and row of a fill-in report being read, kept for the thread that reads it
 * until the report's sheets take it.
 */
public class SynchronizedFrozenColumnRow {

    /**
     * Each thread keeps its own value, so reports read at once on different threads don't see each
     * other's. The value stays until the next put on the same thread.
     */
    private static final ThreadLocal<ColumnRow> FROZEN = new ThreadLocal<ColumnRow>();

    private SynchronizedFrozenColumnRow() {
    }

    public static void putSynchronizedFrozenColumnRow(ColumnRow columnRow) {
        FROZEN.set(columnRow);
    }

    /**
     * @return the frozen column and row last read in this thread, or null
     */
    public static ColumnRow getSynchronizedFrozenColumnRow() {
        return FROZEN.get();
    }
}
