package com.fr.base;

/**
 * The names under which a sheet of a fill-in report exported for filling in offline gives the
 * offline page what it needs.
 */
public class OfflineUtils {

    /**
     * Each value is a key name shared with the offline page; changing a string changes the key the
     * page must look up.
     */
    public static final String HTML = "html";
    public static final String BASE_CELLS = "baseCells";
    public static final String RESULT_CELLS = "resultCells";
    public static final String DEPEND_ON_WHO = "dependOnWho";
    public static final String WHO_DEPEND_ON = "whoDependOn";
    public static final String COL_ARRAY = "colArray";
    public static final String ROW_ARRAY = "rowArray";
    public static final String ORI_INS_ROW_ARR = "oriInsRowArr";
    public static final String DELETED_ROWS = "deletedRows";
    public static final String VERIFY = "verify";

    private OfflineUtils() {
    }
}
