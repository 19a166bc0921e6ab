package com.fr.report.cell;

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

    Object getValue();

    void setValue(Object value);
}
