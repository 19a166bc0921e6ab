package com.fr.report.web.button.write;

import com.fr.form.ui.Button;
import com.fr.general.ComparatorUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A button in a cell of a fill-in report that deletes the row of the cell fixCell, as that cell
 * expands.
 */
public class DeleteRowButton extends Button {

    private ColumnRow fixCell;

    public ColumnRow getFixCell() {
        return fixCell;
    }

    /**
     * Same type name as DeleteColumnRow.
     */
    public String getXType() {
        return "deletecolumnrow";
    }

    /**
     * Reads the cell from the "Fix" child.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Fix".equals(reader.getTagName())) {
            String cell = reader.getAttrAsString("fixCell", null);
            // A Fix child without fixCell leaves the cell null.
            fixCell = cell == null ? null : ColumnRow.valueOf(cell);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // No Fix child is written without a cell, so reading it back leaves fixCell null.
        if (fixCell != null) {
            writer.startTAG("Fix").attr("fixCell", fixCell.toString()).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof DeleteRowButton && super.equals(obj)
                && ComparatorUtils.equals(fixCell, ((DeleteRowButton) obj).fixCell);
    }
}
