package com.fr.write;

import com.fr.script.Calculator;

/**
 * What writes filled-in values to a database: its action runs once for each record to write.
 */
public interface DBWritable {

    /**
     * The work done for one record.
     */
    interface Action {

        /**
         * Runs for the record at index, with the calculator set on that record.
         *
         * @param groupIdx the index in the cell groups, -1 when there are none
         */
        void run(int index, Calculator ca, int groupIdx) throws Exception;

        /**
         * Whether the action needs the states (inserted, changed, deleted) of the related cells
         * of each record.
         */
        boolean isDynamic();
    }
}
