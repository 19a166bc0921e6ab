package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a calculated sheet is broken into columns: direction 0 by rows, 1 by columns, 2 not at
 * all; each part holds at most maxRowOrColumn of the rows (or columns), the parts are set side
 * by side (or one below another); the opposite start and end indexes (-1 for none) give the
 * template rows or columns that repeat with each part. In XML a WorkSheetAttr element with these
 * as attributes.
 */
public class WorkSheetAttr implements XMLable {

    public static final String XML_TAG = "WorkSheetAttr";

    /**
     * 2 means the sheet is not broken.
     */
    private int direction = 2;
    private int oppoStartIndex = -1;
    private int oppoEndIndex = -1;
    /**
     * -1 is not positive, so by default the sheet is not broken.
     */
    private int maxRowOrColumn = -1;

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getOppoStartIndex() {
        return oppoStartIndex;
    }

    public void setOppoStartIndex(int oppoStartIndex) {
        this.oppoStartIndex = oppoStartIndex;
    }

    public int getOppoEndIndex() {
        return oppoEndIndex;
    }

    public void setOppoEndIndex(int oppoEndIndex) {
        this.oppoEndIndex = oppoEndIndex;
    }

    /**
     * The number of rows (or columns) of each part; the sheet is not broken when it is not
     * positive.
     */
    public int getMaxRowOrColumn() {
        return maxRowOrColumn;
    }

    public void setMaxRowOrColumn(int maxRowOrColumn) {
        this.maxRowOrColumn = maxRowOrColumn;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The defaults match the field initialisers, so a missing attribute keeps the value of
            // a new object.
            direction = reader.getAttrAsInt("direction", 2);
            oppoStartIndex = reader.getAttrAsInt("oppoStartIndex", -1);
            oppoEndIndex = reader.getAttrAsInt("oppoEndIndex", -1);
            maxRowOrColumn = reader.getAttrAsInt("maxRowOrColumn", -1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // All four attributes are always written, even when they hold the defaults.
        writer.startTAG(XML_TAG).attr("direction", direction).attr("oppoStartIndex", oppoStartIndex)
                .attr("oppoEndIndex", oppoEndIndex).attr("maxRowOrColumn", maxRowOrColumn).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof WorkSheetAttr && ((WorkSheetAttr) obj).direction == direction
                && ((WorkSheetAttr) obj).oppoStartIndex == oppoStartIndex
                && ((WorkSheetAttr) obj).oppoEndIndex == oppoEndIndex
                && ((WorkSheetAttr) obj).maxRowOrColumn == maxRowOrColumn;
    }

    public int hashCode() {
        // With the defaults (2, -1, -1, -1) this is ((61*31-1)*31)-1 = 58589. Overflow only wraps,
        // which is harmless for a hash.
        return ((direction * 31 + oppoStartIndex) * 31 + oppoEndIndex) * 31 + maxRowOrColumn;
    }
}
