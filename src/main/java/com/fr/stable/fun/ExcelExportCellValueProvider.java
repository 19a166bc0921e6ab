package com.fr.stable.fun;

/**
 * A plugin that gives the values of cells exported to Excel; the plugin manager builds it from the class named in its settings.
 */
public interface ExcelExportCellValueProvider {
}
