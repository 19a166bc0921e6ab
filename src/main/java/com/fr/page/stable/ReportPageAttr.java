package com.fr.page.stable;

import com.fr.page.ReportPageAttrProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The paging attributes of a report: the rows repeated at the top and bottom of its pages, and
 * the cell where the view freezes.
 */
public class ReportPageAttr implements ReportPageAttrProvider {

    /**
     * -1 means no repeated rows. Only the from values decide this, in isUnUsed and writeXML.
     */
    private int repeatHeaderRowFrom = -1;
    private int repeatHeaderRowTo = -1;
    private int repeatFooterRowFrom = -1;
    private int repeatFooterRowTo = -1;
    /**
     * Null while nothing is frozen.
     */
    private ColumnRow freezeColumnRow;

    public ReportPageAttr() {
    }

    public ColumnRow getFreezeColumnRow() {
        return freezeColumnRow;
    }

    public void setFreezeColumnRow(ColumnRow freezeColumnRow) {
        this.freezeColumnRow = freezeColumnRow;
    }

    public int getRepeatHeaderRowFrom() {
        return repeatHeaderRowFrom;
    }

    public int getRepeatHeaderRowTo() {
        return repeatHeaderRowTo;
    }

    /**
     * Repeats the rows from from to to, both included, at the top of later pages; -1, -1 for none.
     */
    public void setRepeatHeaderRow(int from, int to) {
        this.repeatHeaderRowFrom = from;
        this.repeatHeaderRowTo = to;
    }

    public int getRepeatFooterRowFrom() {
        return repeatFooterRowFrom;
    }

    public int getRepeatFooterRowTo() {
        return repeatFooterRowTo;
    }

    /**
     * Repeats the rows from from to to, both included, at the bottom of earlier pages; -1, -1 for
     * none.
     */
    public void setRepeatFooterRow(int from, int to) {
        this.repeatFooterRowFrom = from;
        this.repeatFooterRowTo = to;
    }

    /**
     * Only the from values and the freeze are tested. The to values play no part here.
     */
    public boolean isUnUsed() {
        return repeatHeaderRowFrom < 0 && repeatFooterRowFrom < 0 && freezeColumnRow == null;
    }

    /**
     * HR holds the header rows and FR the footer rows, as F and T attributes, each read as -1 when
     * absent. FreezeColumnRow holds the cell as text.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("HR".equals(tagName)) {
                repeatHeaderRowFrom = reader.getAttrAsInt("F", -1);
                repeatHeaderRowTo = reader.getAttrAsInt("T", -1);
            } else if ("FR".equals(tagName)) {
                repeatFooterRowFrom = reader.getAttrAsInt("F", -1);
                repeatFooterRowTo = reader.getAttrAsInt("T", -1);
            } else if ("FreezeColumnRow".equals(tagName)) {
                freezeColumnRow = ColumnRow.valueOf(reader.getElementValue());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A range with a negative from is not written. Reading then leaves it at -1, so it comes
        // back the same.
        if (repeatHeaderRowFrom >= 0) {
            writer.startTAG("HR").attr("F", repeatHeaderRowFrom).attr("T", repeatHeaderRowTo).end();
        }
        if (repeatFooterRowFrom >= 0) {
            writer.startTAG("FR").attr("F", repeatFooterRowFrom).attr("T", repeatFooterRowTo).end();
        }
        if (freezeColumnRow != null) {
            writer.startTAG("FreezeColumnRow").textNode(freezeColumnRow.toString()).end();
        }
    }

    /**
     * A shallow copy, so the clone shares the ColumnRow.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
