package com.fr.report.core.cal;

/**
 * A calculated sheet whose rows and columns can be fitted again to what their cells hold, as
 * after users fill values in.
 */
public interface ShrinkFitable {

    /**
     * Fits the row heights and column widths again to what the cells hold now.
     */
    void shrinkTOFit();
}
