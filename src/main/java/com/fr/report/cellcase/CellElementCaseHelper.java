package com.fr.report.cellcase;

/**
 * Works on an element case along one direction: rows for {@link #ROW_LEAD_HELPER}, columns for
 * {@link #COL_LEAD_HELPER}.
 */
public class CellElementCaseHelper {

    public static final CellElementCaseHelper ROW_LEAD_HELPER = new CellElementCaseHelper();

    public static final CellElementCaseHelper COL_LEAD_HELPER = new CellElementCaseHelper();

    /**
     * Private, so the two constants are the only instances and are told apart by identity.
     */
    private CellElementCaseHelper() {
    }
}
