package com.fr.io.attr;

/**
 * How a report is exported to Word: page by page, or as one table.
 */
public class WordExportAttr {

    /**
     * False by default, so the export goes page by page.
     */
    private boolean exportAsTable = false;

    public boolean isExportAsTable() {
        return exportAsTable;
    }

    public void setExportAsTable(boolean exportAsTable) {
        this.exportAsTable = exportAsTable;
    }
}
