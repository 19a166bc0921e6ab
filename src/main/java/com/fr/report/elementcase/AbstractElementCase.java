/*
 * Holds the content of an element case and keeps it in step with its XML form. Cells live in a
 * cell case that the cell methods forward to. Column widths and row heights live in two unit lists
 * with default lengths. Floating elements form an ordered list that the forward and back methods
 * reorder, and privileges are controls kept by index. readXML rebuilds each part from its child
 * element, writeXML and writeCommonXML write the same element names, and the clone methods give a
 * copy its own lists, attributes and privileges.
 */
package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.base.Formula;
import com.fr.base.ScreenResolution;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.stable.ReportPageAttr;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.elementcase.mod.ColumnRowMOD;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An element case: its cells in a cell case, its column widths and row heights, its floating
 * elements. In XML its content is RowHeight and ColumnWidth elements (the lengths in FU,
 * separated by commas, empty for a default length), the paging attribute, the column and row
 * privileges, a FloatElementList and a CellElementList of the cells.
 */
public abstract class AbstractElementCase implements ElementCase {

    /**
     * Pixels added to the measured text height or width before it becomes a length in the fit
     * methods.
     */
    private static final int PADDING = 4;

    private CellCase cellCase = new DefaultCellCase();
    private DynamicUnitList columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH);
    private DynamicUnitList rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT);
    private List<FloatElement> floatElements = new ArrayList<FloatElement>();
    private ReportPageAttrProvider reportPageAttr = new ReportPageAttr();
    /**
     * Tree maps keep the controls sorted, so they are written to XML in ascending index order.
     */
    private Map<Integer, ColumnRowPrivilegeControl> columnPrivilegeControls = new TreeMap<Integer, ColumnRowPrivilegeControl>();
    private Map<Integer, ColumnRowPrivilegeControl> rowPrivilegeControls = new TreeMap<Integer, ColumnRowPrivilegeControl>();

    /**
     * A new cell of the kind this case holds.
     */
    protected abstract CellElement createDefaultCellElementCase();

    public CellCase getCellCase() {
        return cellCase;
    }

    public void setCellCase(CellCase cellCase) {
        this.cellCase = cellCase;
    }

    /**
     * Adds the cell, removing the cells it overlaps.
     */
    public void addCellElement(CellElement ce) {
        addCellElement(ce, true);
    }

    public void addCellElement(CellElement ce, boolean override) {
        // The override flag goes to the cell case; reading XML adds cells with it off.
        cellCase.add(ce, override);
    }

    public boolean removeCellElement(CellElement ce) {
        // Removes only when the cell at its position is this very instance; a null or a different
        // cell there gives false and changes nothing.
        if (ce == null || cellCase.get(ce.getColumn(), ce.getRow()) != ce) {
            return false;
        }
        cellCase.removeCell(ce.getColumn(), ce.getRow());
        return true;
    }

    public CellElement removeCellElement(int column, int row) {
        return (CellElement) cellCase.removeCell(column, row);
    }

    public void removeAllCellElements() {
        cellCase.clear();
    }

    public CellElement getCellElement(int column, int row) {
        return (CellElement) cellCase.get(column, row);
    }

    public Object getCellValue(int column, int row) {
        CellElement ce = getCellElement(column, row);
        return ce == null ? null : ce.getValue();
    }

    /**
     * Sets the value of the cell at the position, adding a new cell there when there is none.
     */
    public void setCellValue(int column, int row, Object value) {
        // The subclass makes the new cell, which is placed at the position and added with override
        // on before its value is set.
        CellElement ce = getCellElement(column, row);
        if (ce == null) {
            ce = createDefaultCellElementCase();
            ce.setColumn(column);
            ce.setRow(row);
            addCellElement(ce);
        }
        ce.setValue(value);
    }

    public Iterator cellIterator() {
        return cellCase.cellIterator();
    }

    public Iterator getColumn(int column) {
        return cellCase.getColumn(column);
    }

    public Iterator getRow(int row) {
        return cellCase.getRow(row);
    }

    public Iterator intersect(int column, int row, int width, int height) {
        return cellCase.intersect(column, row, width, height);
    }

    public int getColumnCount() {
        return cellCase.getColumnCount();
    }

    public int getRowCount() {
        return cellCase.getRowCount();
    }

    public void recalculateCellCase() {
        cellCase.recalculate();
    }

    public FU getColumnWidth(int column) {
        // Each stored length comes back as a new FU value, whatever unit it was set in.
        return FU.getInstance(columnWidthList.get(column).toFU());
    }

    public FU getRowHeight(int row) {
        return FU.getInstance(rowHeightList.get(row).toFU());
    }

    public void setColumnWidth(int column, UNIT width) {
        columnWidthList.set(column, width);
    }

    public void setRowHeight(int row, UNIT height) {
        rowHeightList.set(row, height);
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return columnWidthList;
    }

    public DynamicUnitList getRowHeightList_DEC() {
        return rowHeightList;
    }

    public void addFloatElement(FloatElement floatElement) {
        floatElements.add(floatElement);
    }

    /**
     * The first floating element of that name, or null.
     */
    public FloatElement getFloatElement(String name) {
        for (FloatElement element : floatElements) {
            if (name != null && name.equals(element.getName())) {
                return element;
            }
        }
        return null;
    }

    public boolean removeFloatElement(FloatElement floatElement) {
        return floatElements.remove(floatElement);
    }

    public FloatElement removeFloatElement(String name) {
        FloatElement element = getFloatElement(name);
        if (element != null) {
            floatElements.remove(element);
        }
        return element;
    }

    public void removeAllFloatElements() {
        floatElements.clear();
    }

    public Iterator floatIterator() {
        return floatElements.iterator();
    }

    /**
     * Merges the area into its top left cell, made when there is none; the other cells of the
     * area are removed.
     */
    public void merge(int rowFrom, int rowTo, int columnFrom, int columnTo) {
        // Rows come before columns in the arguments: merge(1, 2, 0, 2) leaves one cell at column
        // 0, row 1, with column span 3 and row span 2. The top left cell is taken out and added
        // back with override on, so the other cells of the area go as it returns; its value and
        // style stay.
        CellElement first = getCellElement(columnFrom, rowFrom);
        if (first == null) {
            first = createDefaultCellElementCase();
        } else {
            cellCase.removeCell(columnFrom, rowFrom);
        }
        first.setColumn(columnFrom);
        first.setRow(rowFrom);
        first.setColumnSpan(columnTo - columnFrom + 1);
        first.setRowSpan(rowTo - rowFrom + 1);
        addCellElement(first, true);
    }

    /**
     * Moves the column or row references of the formulas in the cells to follow the change, and
     * changes the width or height list with it.
     *
     * @return the change
     */
    public Object __mod_column_row(MOD_COLUMN_ROW mod) {
        // Every formula cell learns of the change first; a change that is not a ColumnRowMOD
        // leaves the lengths alone.
        Iterator it = cellIterator();
        while (it.hasNext()) {
            Object value = ((CellElement) it.next()).getValue();
            if (value instanceof Formula) {
                ((Formula) value).modColumnRow(mod);
            }
        }
        if (mod instanceof ColumnRowMOD) {
            ((ColumnRowMOD) mod).modUnitList();
        }
        return mod;
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return reportPageAttr;
    }

    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        this.reportPageAttr = reportPageAttr;
    }

    public void cacheCellElement(int totalCount, int activeCount, boolean printOnly) {
        cellCase.toCache(totalCount, activeCount, printOnly);
    }

    public void releaseCellElementCache() {
        cellCase.releaseCache();
    }

    /**
     * Makes the rows of the cell high enough for its text in its font; the last row takes what is
     * missing.
     */
    public void shrinkTOFitRowHeightForCellElement(CellElement ce) {
        // A missing cell or an empty value changes nothing.
        if (ce == null || ce.getValue() == null) {
            return;
        }
        FontMetrics metrics = fontMetrics(ce);
        // The -1 limit keeps trailing empty lines, so "ab\n" counts as two lines.
        String[] lines = Utils.objectToString(ce.getValue()).split("\n", -1);
        // Example: three lines in a font 15 pixels high need 3 × 15 + 4 = 49 pixels, turned into a
        // length at the screen resolution.
        UNIT needed = FU.valueOfPix(lines.length * metrics.getHeight() + PADDING, ScreenResolution.getScreenResolution());
        int lastRow = ce.getRow() + ce.getRowSpan() - 1;
        // missing is the needed length less what the rows from the cell's row to its last row
        // give. The last row is set to missing only when that is greater than its present height,
        // so rows only grow here.
        UNIT missing = needed.subtract(rowHeightList.getRangeValue(ce.getRow(), lastRow));
        if (missing.subtract(rowHeightList.get(lastRow)).more_than_zero()) {
            setRowHeight(lastRow, missing);
        }
    }

    /**
     * Makes the columns of the cell wide enough for its longest line of text in its font; the
     * last column takes what is missing.
     */
    public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
        if (ce == null || ce.getValue() == null) {
            return;
        }
        FontMetrics metrics = fontMetrics(ce);
        int width = 0;
        String[] lines = Utils.objectToString(ce.getValue()).split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            // The widest line decides, in pixels of the cell's font.
            width = Math.max(width, metrics.stringWidth(lines[i]));
        }
        UNIT needed = FU.valueOfPix(width + PADDING, ScreenResolution.getScreenResolution());
        int lastColumn = ce.getColumn() + ce.getColumnSpan() - 1;
        UNIT missing = needed.subtract(columnWidthList.getRangeValue(ce.getColumn(), lastColumn));
        // As for rows, the last column is set only when missing exceeds its present width, so
        // columns only grow.
        if (missing.subtract(columnWidthList.get(lastColumn)).more_than_zero()) {
            setColumnWidth(lastColumn, missing);
        }
    }

    private static FontMetrics fontMetrics(CellElement ce) {
        // A cell without a style is measured in the default style's font.
        Style style = ce.getStyle() == null ? Style.DEFAULT_STYLE : ce.getStyle();
        // A 1 by 1 image supplies a graphics context just for reading metrics; the finally block
        // disposes it whether or not the read fails.
        Graphics2D g2d = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        try {
            return g2d.getFontMetrics(style.getFRFont());
        } finally {
            g2d.dispose();
        }
    }

    public void bringFloatElementForward(FloatElement floatElement) {
        int index = floatElements.indexOf(floatElement);
        // Swaps with the next element: bringing a forward in [a, b, c] gives [b, a, c]. The last
        // element, or one not in the list, stays put.
        if (index >= 0 && index < floatElements.size() - 1) {
            Collections.swap(floatElements, index, index + 1);
        }
    }

    public void bringFloatElementToFront(FloatElement floatElement) {
        // Moves the element to the end; an element not in the list is not added.
        if (floatElements.remove(floatElement)) {
            floatElements.add(floatElement);
        }
    }

    public void sendFloatElementBackward(FloatElement floatElement) {
        int index = floatElements.indexOf(floatElement);
        // Swaps with the element before; the first element, or one not in the list, stays put.
        if (index > 0) {
            Collections.swap(floatElements, index, index - 1);
        }
    }

    public void sendFloatElementToBack(FloatElement floatElement) {
        if (floatElements.remove(floatElement)) {
            // Moves the element to the start; an element not in the list is not added.
            floatElements.add(0, floatElement);
        }
    }

    /**
     * The roles that can't see the column; an empty control when none was set.
     */
    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int column) {
        // A new empty control is returned but not stored, so roles added to it are not kept; use
        // addColumnPrivilegeControl to add roles.
        ColumnRowPrivilegeControl control = columnPrivilegeControls.get(column);
        return control == null ? new ColumnRowPrivilegeControl() : control;
    }

    public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
        ColumnRowPrivilegeControl control = rowPrivilegeControls.get(row);
        return control == null ? new ColumnRowPrivilegeControl() : control;
    }

    public void addColumnPrivilegeControl(int column, String role) {
        addRole(columnPrivilegeControls, column, role);
    }

    public void addRowPrivilegeControl(int row, String role) {
        addRole(rowPrivilegeControls, row, role);
    }

    public void removeColumnPrivilegeControl(int column, String role) {
        ColumnRowPrivilegeControl control = columnPrivilegeControls.get(column);
        // A role is removed only from an existing control, which stays in the map even when it
        // ends up empty.
        if (control != null) {
            control.removeInvisibleRole(role);
        }
    }

    public void removeRowPrivilegeControl(int row, String role) {
        ColumnRowPrivilegeControl control = rowPrivilegeControls.get(row);
        if (control != null) {
            control.removeInvisibleRole(role);
        }
    }

    private static void addRole(Map<Integer, ColumnRowPrivilegeControl> controls, int index, String role) {
        // The control for an index is made on first use and kept, so later roles join the same
        // one.
        ColumnRowPrivilegeControl control = controls.get(index);
        if (control == null) {
            control = new ColumnRowPrivilegeControl();
            controls.put(index, control);
        }
        control.addInvisibleRole(role);
    }

    public void readXML(XMLableReader reader) {
        // Only child elements are read; other nodes are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("RowHeight".equals(tagName)) {
            readUnitList(reader.getElementValue(), rowHeightList);
        } else if ("ColumnWidth".equals(tagName)) {
            readUnitList(reader.getElementValue(), columnWidthList);
        } else if ("ReportPageAttr".equals(tagName)) {
            // Replaces the current paging attribute.
            reportPageAttr = (ReportPageAttrProvider) GeneralXMLTools.readXMLable(reader);
        } else if ("ColumnPrivilege".equals(tagName) || "RowPrivilege".equals(tagName)) {
            ColumnRowPrivilegeControl control = new ColumnRowPrivilegeControl();
            // The index defaults to 0; a control read for an index already present replaces the
            // old one.
            int index = reader.getAttrAsInt("index", 0);
            reader.readXMLObject(control);
            ("ColumnPrivilege".equals(tagName) ? columnPrivilegeControls : rowPrivilegeControls).put(index, control);
        } else if ("FloatElementList".equals(tagName)) {
            // Floating elements are appended, in document order, to those already held.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "FloatElement".equals(reader.getTagName())) {
                        FloatElement floatElement = new FloatElement();
                        reader.readXMLObject(floatElement);
                        floatElements.add(floatElement);
                    }
                }
            });
        } else if ("CellElementList".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "C".equals(reader.getTagName())) {
                        // Each C element becomes a new cell of the subclass's kind, read in place
                        // and added with override off, unlike the single-argument add.
                        CellElement ce = createDefaultCellElementCase();
                        reader.readXMLObject(ce);
                        addCellElement(ce, false);
                    }
                }
            });
        }
    }

    private static void readUnitList(String text, DynamicUnitList list) {
        // No text leaves the list unchanged.
        if (text == null) {
            return;
        }
        String[] items = text.split(",", -1);
        for (int i = 0; i < items.length; i++) {
            // Item i sets index i, and a blank item keeps its default: "720,,1440" sets indexes 0
            // and 2 only. A non-numeric item throws NumberFormatException from parseLong.
            if (items[i].trim().length() > 0) {
                list.set(i, FU.getInstance(Long.parseLong(items[i].trim())));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writeCommonXML(writer);
        // CellElementList is written even when there are no cells.
        writer.startTAG("CellElementList");
        Iterator it = cellIterator();
        while (it.hasNext()) {
            ((CellElement) it.next()).writeXML(writer);
        }
        writer.end();
    }

    /**
     * Writes all but the cells.
     */
    public void writeCommonXML(XMLPrintWriter writer) {
        // Parts use the element names readXML looks for; FloatElementList appears only when there
        // are floating elements.
        writeUnitList(writer, "RowHeight", rowHeightList);
        writeUnitList(writer, "ColumnWidth", columnWidthList);
        GeneralXMLTools.writeXMLable(writer, reportPageAttr, "ReportPageAttr");
        writePrivileges(writer, "ColumnPrivilege", columnPrivilegeControls);
        writePrivileges(writer, "RowPrivilege", rowPrivilegeControls);
        if (!floatElements.isEmpty()) {
            writer.startTAG("FloatElementList");
            for (FloatElement floatElement : floatElements) {
                ReportXMLUtils.writeFloatElement(writer, floatElement);
            }
            writer.end();
        }
    }

    private static void writePrivileges(XMLPrintWriter writer, String tag, Map<Integer, ColumnRowPrivilegeControl> controls) {
        for (Map.Entry<Integer, ColumnRowPrivilegeControl> entry : controls.entrySet()) {
            // One element per index, with the index as an attribute and the control's own XML
            // inside.
            writer.startTAG(tag).attr("index", entry.getKey().intValue());
            entry.getValue().writeXML(writer);
            writer.end();
        }
    }

    private static void writeUnitList(XMLPrintWriter writer, String tag, DynamicUnitList list) {
        // An empty list writes no element, so reading it back leaves the defaults.
        if (list.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Every stored length is written as its FU number, so the text never has blank items:
            // lengths of 720 and 1440 FU give "720,1440".
            sb.append(list.get(i).toFU());
        }
        writer.startTAG(tag).textNode(sb.toString()).end();
    }

    /**
     * A copy with its own cells, lengths and floating elements list.
     */
    public Object clone() throws CloneNotSupportedException {
        // Replaces the empty cell case from cloneWithoutCellCase with a clone of this one.
        AbstractElementCase cloned = cloneWithoutCellCase();
        cloned.cellCase = (CellCase) cellCase.clone();
        return cloned;
    }

    /**
     * A copy with the lengths and floating elements but no cells.
     */
    public AbstractElementCase cloneWithoutCellCase() throws CloneNotSupportedException {
        // super.clone copies the fields as they are, so the shared parts are replaced: a new empty
        // cell case here, then the lengths, paging attribute, privileges and float list by the
        // overload.
        AbstractElementCase cloned = (AbstractElementCase) super.clone();
        cloned.cellCase = new DefaultCellCase();
        cloneWithoutCellCase(cloned);
        return cloned;
    }

    /**
     * Copies the lengths and floating elements to the other case, leaving its cells.
     */
    public void cloneWithoutCellCase(AbstractElementCase target) throws CloneNotSupportedException {
        // The target's cells are left alone; when this case has no paging attribute, the target
        // keeps its own.
        target.columnWidthList = (DynamicUnitList) columnWidthList.clone();
        target.rowHeightList = (DynamicUnitList) rowHeightList.clone();
        if (reportPageAttr != null) {
            target.reportPageAttr = (ReportPageAttrProvider) reportPageAttr.clone();
        }
        target.columnPrivilegeControls = clonePrivileges(columnPrivilegeControls);
        target.rowPrivilegeControls = clonePrivileges(rowPrivilegeControls);
        target.floatElements = new ArrayList<FloatElement>();
        // Each floating element is cloned into a new list, so the two cases do not share a list.
        for (FloatElement element : floatElements) {
            target.floatElements.add((FloatElement) element.clone());
        }
    }

    private static Map<Integer, ColumnRowPrivilegeControl> clonePrivileges(Map<Integer, ColumnRowPrivilegeControl> controls)
            throws CloneNotSupportedException {
        // A new tree map holding a clone of each control, so the maps are not shared.
        Map<Integer, ColumnRowPrivilegeControl> cloned = new TreeMap<Integer, ColumnRowPrivilegeControl>();
        for (Map.Entry<Integer, ColumnRowPrivilegeControl> entry : controls.entrySet()) {
            cloned.put(entry.getKey(), (ColumnRowPrivilegeControl) entry.getValue().clone());
        }
        return cloned;
    }
}
