package com.fr.main.workbook;

/**
 * The result of a workbook executed for paged viewing.
 */
public interface PageWorkBook extends ResultWorkBook {
}
