package com.fr.report.web.button.write;

import com.fr.form.ui.Button;
import com.fr.general.ComparatorUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A button in a cell of a fill-in report that inserts count new rows below the row of the cell
 * fixCell, as that cell expands.
 */
public class AppendRowButton extends Button {

    private ColumnRow fixCell;
    /**
     * One row is added when no count is set or read.
     */
    private int count = 1;

    public ColumnRow getFixCell() {
        return fixCell;
    }

    public void setFixCell(ColumnRow fixCell) {
        this.fixCell = fixCell;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getXType() {
        // Same type name as AppendColumnRow; changing one no longer matches the other.
        return "appendcolumnrow";
    }

    /**
     * Reads the cell and the count from the "Fix" child.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Fix".equals(reader.getTagName())) {
            String cell = reader.getAttrAsString("fixCell", null);
            // A Fix child without fixCell leaves the cell null instead of failing.
            fixCell = cell == null ? null : ColumnRow.valueOf(cell);
            // A missing count reads as 1, the same as the field's default.
            count = reader.getAttrAsInt("count", 1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The Fix child is always written, so the count is kept even without a cell.
        writer.startTAG("Fix");
        if (fixCell != null) {
            writer.attr("fixCell", fixCell.toString());
        }
        writer.attr("count", count).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof AppendRowButton && super.equals(obj)
                && ComparatorUtils.equals(fixCell, ((AppendRowButton) obj).fixCell)
                && count == ((AppendRowButton) obj).count;
    }
}
