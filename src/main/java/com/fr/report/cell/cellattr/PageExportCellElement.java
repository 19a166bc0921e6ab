package com.fr.report.cell.cellattr;

import com.fr.report.cell.AbstractPageCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.core.attribute.PageCellElementAttribute;

/**
 * A cell as one printed page shows it: the value, style and show attributes of a report cell,
 * placed at its column and row on the page, and, when a page break cuts it, the part the page
 * shows.
 */
public class PageExportCellElement extends AbstractPageCellElement {

    private BrokenCellInfo brokenCellInfo;

    public PageExportCellElement() {
    }

    /**
     * The cell at its own place; a page cell keeps its broken-cell information.
     */
    public PageExportCellElement(CellElement cell) {
        // The place and spans come from the cell itself.
        this(cell, cell.getColumn(), cell.getRow(), cell.getColumnSpan(), cell.getRowSpan());
        if (cell instanceof PageExportCellElement) {
            // The broken-cell information is shared by reference, not copied.
            this.brokenCellInfo = ((PageExportCellElement) cell).brokenCellInfo;
        }
    }

    /**
     * The cell placed at the column and row of the page, spanning the columns and rows.
     */
    public PageExportCellElement(CellElement cell, int column, int row, int columnSpan, int rowSpan) {
        // Only the value, style and GUI attributes are carried over; the cell's other attributes
        // are not.
        super();
        setColumn(column);
        setRow(row);
        setColumnSpan(columnSpan);
        setRowSpan(rowSpan);
        setValue(cell.getValue());
        setStyle(cell.getStyle());
        // The value is stored under the page-cell key, whose slot numbering is that of page cells.
        putOptionalAttribute(PageCellElementAttribute.CELLGUIATTR, cell.getCellGUIAttr());
    }

    /**
     * The part of the cut cell this page shows, null when the page shows the whole cell.
     */
    public BrokenCellInfo getBrokenCellInfo() {
        return brokenCellInfo;
    }

    public void setBrokenCellInfo(BrokenCellInfo brokenCellInfo) {
        this.brokenCellInfo = brokenCellInfo;
    }
}
