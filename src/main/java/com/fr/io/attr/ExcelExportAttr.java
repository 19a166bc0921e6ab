package com.fr.io.attr;

/**
 * How a report is exported to Excel: whether hidden rows and columns go with it, the word that
 * protects its sheets and the password of the file.
 */
public class ExcelExportAttr {

    /**
     * Both false by default, so hidden rows and columns are left out unless set.
     */
    private boolean exportHidedRow = false;
    private boolean exportHidedColumn = false;
    /**
     * Both null until set.
     */
    private String protectedWord;
    private String exportPassword;

    public boolean isExportHidedRow() {
        return exportHidedRow;
    }

    public void setExportHidedRow(boolean exportHidedRow) {
        this.exportHidedRow = exportHidedRow;
    }

    public boolean isExportHidedColumn() {
        return exportHidedColumn;
    }

    public void setExportHidedColumn(boolean exportHidedColumn) {
        this.exportHidedColumn = exportHidedColumn;
    }

    public String getProtectedWord() {
        return protectedWord;
    }

    public void setProtectedWord(String protectedWord) {
        this.protectedWord = protectedWord;
    }

    public String getExportPassword() {
        return exportPassword;
    }

    public void setExportPassword(String exportPassword) {
        this.exportPassword = exportPassword;
    }
}
