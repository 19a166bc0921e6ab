package com.fr.data.impl;

/**
 * A way of grouping the values of a column while the rows of a result are walked.
 */
public interface Grouper {

    /**
     * Adds the value of the row to the groups of the list.
     *
     * @param rowCount the number of the row, from 1
     */
    void cal_when_traverse_result(GroupList groupList, Object value, int rowCount);

    /**
     * Finishes the groups of the list once every row has been walked.
     */
    void cal_after_traverse_result(GroupList groupList);
}
