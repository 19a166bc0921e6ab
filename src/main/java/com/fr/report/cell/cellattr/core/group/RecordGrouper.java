package com.fr.report.cell.cellattr.core.group;

import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.Grouper;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

import java.util.Arrays;
import java.util.Iterator;

/**
 * How the rows of a data column become the groups that a cell expands to.
 */
public abstract class RecordGrouper implements Grouper, XMLable {

    /**
     * The groups that the rows form by their values in the column.
     */
    public abstract Group[] group(DataModel model, int columnIndex, int[] rows, Calculator calculator);

    /**
     * The groups of {@link #group}, one by one.
     */
    public Iterator groupIterator(DataModel model, int columnIndex, int[] rows, Calculator calculator) {
        // All groups are computed before iteration begins.
        return Arrays.asList(group(model, columnIndex, rows, calculator)).iterator();
    }

    /**
     * The value of the row in the column; null when it can't be read.
     */
    protected static Object valueAt(DataModel model, int row, int columnIndex) {
        return DataCoreUtils.getTableDataValue(model, row, columnIndex);
    }

    public Object clone() throws CloneNotSupportedException {
        // This is a field-by-field copy; subclasses with changeable fields copy those themselves.
        return super.clone();
    }
}
