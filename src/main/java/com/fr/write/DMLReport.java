package com.fr.write;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;

/**
 * A filled-in report whose cells are written to a database record by record.
 */
public interface DMLReport {

    /**
     * Runs the action once for each record that the cells expand to, with the calculator set on
     * that record.
     *
     * @param crArray the cells that the values come from
     * @param baseLocation the cell whose expansion gives the records, or null
     * @param groupIdx the index in the cell groups, -1 when there are none
     * @return how many times the action ran
     */
    int setCurrentColumnRow(ColumnRow[] crArray, ColumnRow baseLocation, Calculator ca, DBWritable.Action action, int groupIdx) throws Exception;
}
