/*
 * Derives each row's parent ID from the mark column by code length. A row's parent is a value that
 * has the next shorter length among all values and is a prefix of the row's value. The parent
 * table is built from the data model and mark field on the first getParentId call, then reused.
 */
package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.ArrayUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 自动构建树的id与parent结构
 */

class AutoParentBuilder {

    private DataModel dataModel;
    private int markField;
    private String[] parentIDs;
    private boolean hasBuild;

    void setMarkField(int markField) {
        this.markField = markField;
    }


    void setDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
    }


    /**
     * Parses each length string back to an int and bubble-sorts the result ascending; lengths {6,
     * 2, 4} give [2, 4, 6].
     */
    private int[] sortIDArray(HashSet hs) {
        //得到所有的标识ID,升序排列
        int size = hs.size();
        int[] result = new int[size];
        Iterator itr = hs.iterator();

        int index = 0;
        while (itr.hasNext()) {
            int current = Integer.parseInt(itr.next().toString());
            result[index] = current;
            index++;
        }
        for (int m = 0; m < size; m++) {
            for (int n = 0; n < size - m - 1; n++) {
                if (result[n] > result[n + 1]) {
                    int temp = result[n];
                    result[n] = result[n + 1];
                    result[n + 1] = temp;
                }
            }
        }
        return result;
    }

    private void build() throws TableDataException {
        parentIDs = new String[dataModel.getRowCount()];
        HashSet idLengthSet = new HashSet();
        int[] valueLength;
        int len = dataModel.getRowCount();
        ArrayList<String> values = new ArrayList();
        for (int i = 0; i < len; i++) {
            Object markValueObj = dataModel.getValueAt(i, markField);
            // A null cell counts as a zero-length value, which is the shortest possible length, so
            // such rows get no parent.
            String markValue = markValueObj == null ? "" : markValueObj.toString();
            values.add(markValue);
            idLengthSet.add(markValue.length() + "");
        }

        valueLength = new int[idLengthSet.size()];
        valueLength = sortIDArray(idLengthSet);
        for (int i = 0; i < len; i++) {
            String markValue = values.get(i);
            int markLength = markValue.length();
            // markPosition is the rank of this value's length among the distinct lengths; rows at
            // rank 0 get no parent.
            int markPosition = ArrayUtils.indexOf(valueLength, markLength);

            if (markPosition > 0) {
                int parentLength = valueLength[markPosition - 1];
                // For values 01, 0101 and 010102, the lengths rank 2, 4, 6, so 010102 takes the
                // first length-4 value it starts with, 0101. If none matches, its entry stays
                // null.
                for (int m = 0; m < len; m++) {
                    String markValue2 = values.get(m);
                    if (markValue2.length() == parentLength && markValue.startsWith(markValue2)) {
                        parentIDs[i] = markValue2;
                        break;
                    }
                }
            } else {
                parentIDs[i] = null;
            }
        }
    }

    /**
     * childRow indexes the data model's rows, in the same order used when building.
     */
    public String getParentId(int childRow) throws TableDataException {
        if (!hasBuild) {
            build();
            hasBuild = true;
        }

        return parentIDs[childRow];
    }

}
