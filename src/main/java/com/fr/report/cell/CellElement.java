package com.fr.report.cell;

import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLable;

/**
 * A cell of an element case: its place, its value and its style.
 */
public interface CellElement extends Cell, StyleProvider, XMLable, FCloneable {

    void setColumn(int column);

    void setRow(int row);

    void setColumnSpan(int columnSpan);

    void setRowSpan(int rowSpan);

    /**
     * May be a Formula; CellElementValueConverter reads its result instead.
     */
    Object getValue();

    /**
     * Sets the stored value; getShowValue may still give something else for a cell with a present.
     */
    void setValue(Object value);

    /**
     * How the cell is shown and printed, null when it has no such attribute.
     */
    CellGUIAttr getCellGUIAttr();

    /**
     * Whether the cell is still part of its report; one whose row a fill-in removed is not.
     */
    boolean isExist();

    /**
     * How the cell expands when calculated; null when it does not.
     */
    CellExpandAttr getCellExpandAttr();

    /**
     * How the cell is paged, null when it has no such attribute.
     */
    CellPageAttr getCellPageAttr();

    /**
     * The value the cell shows.
     */
    Object getShowValue();

    /**
     * The hyperlinks of the cell, null when it has none.
     */
    NameJavaScriptGroup getNameHyperlinkGroup();
}
