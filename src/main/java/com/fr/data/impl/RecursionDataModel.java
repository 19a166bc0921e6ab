package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * The rows of a data model, unchanged, with the tree they make: each row's path of ids from its
 * root down to itself, its node id ("1-2" is the second child of the first root) and whether it
 * has children. The tree is built when first asked for; a row whose ancestors can't all be found
 * has a shorter path and, when it has no root at all, no node id.
 */
public class RecursionDataModel extends AbstractDataModel {

    private DataModel original;
    private int markField;
    private int parentMarkField;

    /**
     * Null until build runs; build takes it being set as the sign that the tree is made.
     */
    private Object[][] valuePath;
    private String[] ids;
    private Node[] nodes;

    /**
     * @param parentMarkField the column of the parent ids; negative to find the parents from the
     *                        ids' lengths
     */
    public RecursionDataModel(DataModel original, int markField, int parentMarkField) {
        this.original = original;
        this.markField = markField;
        this.parentMarkField = parentMarkField;
    }

    public int getMarkField() {
        return markField;
    }

    public int getColumnCount() throws TableDataException {
        return original.getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return original.getColumnName(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        return original.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return original.getValueAt(rowIndex, columnIndex);
    }

    public void release() throws Exception {
        original.release();
    }

    /**
     * For each row, its ids from the root down to itself, then nulls up to the tree's depth.
     */
    public Object[] getValuePath() {
        build();
        return valuePath;
    }

    /**
     * The node id of the row, or null when it has none.
     */
    public String getId(int row) {
        build();
        return ids[row];
    }

    /**
     * The node id of the row's parent; null for a root or a row without node id.
     */
    public String getParentId(int row) {
        String id = getId(row);
        // The parent's id is the id up to its last '-': "1-2-3" gives "1-2", and "1" gives null.
        int index = id == null ? -1 : id.lastIndexOf('-');
        return index < 0 ? null : id.substring(0, index);
    }

    public boolean hasChildren(int row) {
        build();
        // A row with no node counts as having no children.
        return nodes[row] != null && nodes[row].getChildSize() > 0;
    }

    /**
     * The number of entries of the path that are not null: the depth of its row.
     */
    public static int getNotNullLength(Object[] path) {
        int count = 0;
        // A null path counts as 0.
        for (int i = 0; path != null && i < path.length; i++) {
            if (path[i] != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds the tree once; a failure to read the rows leaves it empty.
     */
    private void build() {
        // Built once; later changes in the original model are not seen.
        if (valuePath != null) {
            return;
        }
        Forest forest = new Forest();
        int rowCount = 0;
        try {
            rowCount = original.getRowCount();
            AutoParentBuilder autoParent = null;
            if (parentMarkField < 0) {
                autoParent = new AutoParentBuilder();
                autoParent.setDataModel(original);
                autoParent.setMarkField(markField);
            }
            for (int row = 0; row < rowCount; row++) {
                Object id = original.getValueAt(row, markField);
                Object parentId;
                if (autoParent != null) {
                    // the builder knows the ids by their text
                    id = GeneralUtils.objectToString(id);
                    parentId = autoParent.getParentId(row);
                } else {
                    parentId = original.getValueAt(row, parentMarkField);
                }
                // A parent id whose text is empty makes the row a root; any other parent id
                // becomes a node with that id and row -1.
                Node parent = GeneralUtils.objectToString(parentId).length() == 0 ? Node.NULL : new Node(parentId, -1);
                forest.addNodePair(parent, new Node(id, row));
            }
        } catch (TableDataException e) {
            // Logged, not thrown: rows read before the failure are dropped too, and the tree is
            // built from no rows.
            FRLogger.getLogger().error(e.getMessage(), e);
            forest = new Forest();
            rowCount = 0;
        }
        // The trees are merged before the arrays are taken; each of the three arrays is sized by
        // rowCount, so they are all indexed by row.
        forest.mergeTrees();
        valuePath = forest.toTableArray(rowCount);
        ids = forest.createQNodeIdArray(rowCount);
        nodes = forest.getNodeArrayOrderByRow(rowCount);
    }
}
