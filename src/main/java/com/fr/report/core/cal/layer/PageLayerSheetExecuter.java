/*
 * Turns a layered sheet into a result sheet by copying template rows. execute4Expand builds the
 * genealogy and the list of top-level family members, and must run first, because execute4ECReport
 * reads that list. execute4ECReport walks the member runs in order. It copies the rows between
 * runs once, and copies each run's rows once per record of the inherited resultSet when a member
 * of the run has a data column. valueOf gives each copied cell a record's field, a formula result
 * from the inherited calculator, or its stored value.
 */
package com.fr.report.core.cal.layer;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.general.data.TableDataException;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.FamilyMember;
import com.fr.report.core.cal.FamilyMemberIteratorAction;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.UtilEvalError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Executes a layered sheet for paged viewing: the rows of each run of cells holding data columns
 * are written once for every record of the sheet's single data set, reading the records in
 * order; a grouped cell shows its value only where it differs from the record before. Other rows
 * are written once, moved down by the rows the runs above them added.
 */
public class PageLayerSheetExecuter extends LayerSheetExecuter {

    /**
     * Filled by dealwith_layer in execute4Expand and null before that, so calling execute4ECReport
     * first fails on toArray.
     */
    private List layer_one_list;

    public PageLayerSheetExecuter(WorkSheet report, Map parameterMap) {
        super(report, parameterMap);
    }

    public Calculator getCurrentCalculator() {
        return calculator;
    }

    /**
     * Prepares the layering but writes no cells; the start time it returns comes back to
     * execute4ECReport for the logged duration.
     */
    public long execute4Expand(Actor actor) {
        long startTime = System.currentTimeMillis();
        SheetUtils.calculateDefaultParent(report);
        buildGenealogy();
        layer_one_list = new ArrayList();
        dealwith_layer(layer_one_list);
        return startTime;
    }

    /**
     * Only execute4ECReport gives a result here; blocks and form element cases are not produced by
     * this executer.
     */
    public ResultBlock execute4Poly(Actor actor, long startTime) {
        throw new UnsupportedOperationException();
    }

    public ResultECReport execute4FormElementCase(Actor actor, long startTime) {
        throw new UnsupportedOperationException();
    }

    protected ResultECReport execute4ECReport(final Actor actor, long startTime) {
        final AbstractResECWorkSheet result = actor.createResultECWorkSheet(null);
        try {
            // The result starts with the template's attributes but no cells; the clone's checked
            // exception is rethrown unchecked.
            report.cloneWithoutCellCase(result);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        final BoxFactory boxFactory = actor.createBoxFactory();
        // written[0] is the next template row to copy and written[1] the next free result row; an
        // array lets the anonymous action update both. Example: rows 0 to 5, one data run at rows
        // 2 to 3 and 4 records. Rows 0 and 1 go to result rows 0 and 1, the run fills result rows
        // 2 to 9, written becomes {4, 10}, and the tail puts rows 4 and 5 at 10 and 11.
        final int[] written = {0, 0};
        LayerFamilyMember[] roots = (LayerFamilyMember[]) layer_one_list.toArray(new LayerFamilyMember[layer_one_list.size()]);
        iterateFamilyMemberArray(roots, new FamilyMemberIteratorAction() {
            public boolean run(FamilyMember first, List concurrent_family_member_list, int bottom) {
                int top = ((LayerFamilyMember) first).rect.top;
                // When the run starts right at written[0], top - 1 is below from and nothing is
                // copied.
                written[1] = writeRows(result, boxFactory, written[0], top - 1, written[1]);
                written[1] = hasData(concurrent_family_member_list)
                        ? writeLayer(result, boxFactory, top, bottom, written[1])
                        : writeRows(result, boxFactory, top, bottom, written[1]);
                written[0] = bottom + 1;
                return false;
            }
        });
        // Copies the rows after the last run; with no runs the whole sheet is copied once.
        writeRows(result, boxFactory, written[0], report.getRowCount() - 1, written[1]);
        releaseTableData();
        FRContext.getLogger().info("layer report executed in " + (System.currentTimeMillis() - startTime) + "ms");
        return result;
    }

    private static boolean hasData(List members) {
        for (int i = 0; i < members.size(); i++) {
            if (((LayerFamilyMember) members.get(i)).column != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the template rows from..to as they are, from the result row given.
     *
     * @return the result row after the last written
     */
    private int writeRows(AbstractResECWorkSheet result, BoxFactory boxFactory, int from, int to, int resultRow) {
        // Record -1 makes data column cells in these rows empty.
        for (int row = from; row <= to; row++) {
            writeRow(result, boxFactory, row, resultRow++, -1);
        }
        return resultRow;
    }

    /**
     * Writes the template rows top..bottom once for each record of the data set.
     */
    private int writeLayer(AbstractResECWorkSheet result, BoxFactory boxFactory, int top, int bottom, int resultRow) {
        int recordCount;
        try {
            // With no data set, or a failure reading its size, the count is 0 and the run takes no
            // result rows.
            recordCount = resultSet == null ? 0 : resultSet.getRowCount();
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            recordCount = 0;
        }
        // Records are the outer loop, so each record's copy of the rows stays together: rows 2 to
        // 3 with 2 records give 2, 3, 2, 3.
        for (int record = 0; record < recordCount; record++) {
            for (int row = top; row <= bottom; row++) {
                writeRow(result, boxFactory, row, resultRow++, record);
            }
        }
        return resultRow;
    }

    private void writeRow(AbstractResECWorkSheet result, BoxFactory boxFactory, int row, int resultRow, int record) {
        result.setRowHeight(resultRow, report.getRowHeight(row));
        for (Iterator it = report.getRow(row); it.hasNext(); ) {
            TemplateCellElement ce = (TemplateCellElement) it.next();
            // Skips cells whose own row is another one, so each cell is written once, from the row
            // it starts at.
            if (ce.getRow() != row) {
                continue;
            }
            // The box keeps the template cell's column, spans and style; only its row moves.
            CellElement box = (CellElement) boxFactory.createBoxCE(valueOf(ce, record), null);
            box.setColumn(ce.getColumn());
            box.setRow(resultRow);
            box.setColumnSpan(ce.getColumnSpan());
            box.setRowSpan(ce.getRowSpan());
            box.setStyle(ce.getStyle());
            result.getBlock().addCellElement(box);
            dealwith_row_height(box, result);
        }
    }

    private Object valueOf(TemplateCellElement ce, int record) {
        Object value = ce.getValue();
        if (value instanceof DSColumn) {
            LayerFamilyMember fm = genealogy[ce.getRow()][ce.getColumn()];
            int columnIndex = fm.getColumnIndex(resultSet);
            // Rows copied outside a run (record -1) and fields not found in the data set show
            // nothing.
            if (record < 0 || columnIndex < 0) {
                return null;
            }
            try {
                Object v = resultSet.getValueAt(record, columnIndex);
                // A grouped cell shows a value only when it differs from the previous record's: A,
                // A, B shows A, empty, B. A null is returned as is.
                if (fm.isGroup && record > 0 && v != null && v.equals(resultSet.getValueAt(record - 1, columnIndex))) {
                    return null;
                }
                return v;
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        if (value instanceof Formula) {
            try {
                // An evaluation error is logged and leaves the cell empty.
                return calculator.eval((Formula) value);
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        return value;
    }
}
