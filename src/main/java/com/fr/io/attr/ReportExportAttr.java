package com.fr.io.attr;

/**
 * The export settings of a workbook, per format; null for a format that keeps the defaults.
 */
public class ReportExportAttr {

    /**
     * Both null until set, which means that format keeps its defaults.
     */
    private ExcelExportAttr excelExportAttr;
    private WordExportAttr wordExportAttr;

    public ExcelExportAttr getExcelExportAttr() {
        return excelExportAttr;
    }

    public void setExcelExportAttr(ExcelExportAttr excelExportAttr) {
        this.excelExportAttr = excelExportAttr;
    }

    public WordExportAttr getWordExportAttr() {
        return wordExportAttr;
    }

    public void setWordExportAttr(WordExportAttr wordExportAttr) {
        this.wordExportAttr = wordExportAttr;
    }
}
