package com.fr.report.cell;

import com.fr.form.ui.Widget;

/**
 * A result cell that can hold a widget, as the cells of fill-in reports and forms do.
 */
public interface WidgetAttrElem {

    /**
     * The widget of the cell, null when it has none.
     */
    Widget getWidget();
}
