package com.fr.form.ui;

import java.util.Map;

/**
 * A widget whose value depends on other widgets' or cells' values.
 */
public interface WidgetDependProvider {

    /**
     * What the widget depends on: for a widget in a cell, the names of the cells its formulas
     * read, to the cells they read where the widget is; null when it depends on nothing.
     */
    Map getDependenceMap();

    /**
     * Replaces what the widget depends on; null means it depends on nothing.
     */
    void setDependenceMap(Map dependenceMap);
}
