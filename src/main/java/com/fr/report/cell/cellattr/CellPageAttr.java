package com.fr.report.cell.cellattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a cell is paged: page breaks before or after its row and column, whether a page break may
 * cut it, and whether it is shown whole on every page it reaches.
 */
public class CellPageAttr implements XMLable {

    public static final String XML_TAG = "PageAttr";

    /**
     * The attribute of a cell that has none of its own.
     */
    public static final CellPageAttr DEFAULT_CELLPAGEATTR = new CellPageAttr();

    private boolean pageBeforeRow = false;
    private boolean pageAfterRow = false;
    private boolean pageBeforeColumn = false;
    private boolean pageAfterColumn = false;
    /**
     * Unlike the other flags, this defaults to true, so it is written only when false.
     */
    private boolean canBreakOnPaginate = true;
    private boolean repeat = false;

    public CellPageAttr() {
    }

    public boolean isPageBeforeRow() {
        return pageBeforeRow;
    }

    public void setPageBeforeRow(boolean pageBeforeRow) {
        this.pageBeforeRow = pageBeforeRow;
    }

    public boolean isPageAfterRow() {
        return pageAfterRow;
    }

    public void setPageAfterRow(boolean pageAfterRow) {
        this.pageAfterRow = pageAfterRow;
    }

    public boolean isPageBeforeColumn() {
        return pageBeforeColumn;
    }

    public void setPageBeforeColumn(boolean pageBeforeColumn) {
        this.pageBeforeColumn = pageBeforeColumn;
    }

    public boolean isPageAfterColumn() {
        return pageAfterColumn;
    }

    public void setPageAfterColumn(boolean pageAfterColumn) {
        this.pageAfterColumn = pageAfterColumn;
    }

    /**
     * Whether a page break may cut the cell; false moves the break to before the cell.
     */
    public boolean isCanBreakOnPaginate() {
        return canBreakOnPaginate;
    }

    public void setCanBreakOnPaginate(boolean canBreakOnPaginate) {
        this.canBreakOnPaginate = canBreakOnPaginate;
    }

    /**
     * Whether a cut cell shows its whole value on each page it reaches.
     */
    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute reads back as the field default, which matches writeXML skipping
            // default values.
            pageBeforeRow = reader.getAttrAsBoolean("pageBeforeRow", false);
            pageAfterRow = reader.getAttrAsBoolean("pageAfterRow", false);
            pageBeforeColumn = reader.getAttrAsBoolean("pageBeforeColumn", false);
            pageAfterColumn = reader.getAttrAsBoolean("pageAfterColumn", false);
            canBreakOnPaginate = reader.getAttrAsBoolean("canBreakOnPaginate", true);
            repeat = reader.getAttrAsBoolean("repeat", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Only flags that differ from their defaults are written, so a default attribute writes an
        // empty PageAttr tag.
        if (pageBeforeRow) {
            writer.attr("pageBeforeRow", true);
        }
        if (pageAfterRow) {
            writer.attr("pageAfterRow", true);
        }
        if (pageBeforeColumn) {
            writer.attr("pageBeforeColumn", true);
        }
        if (pageAfterColumn) {
            writer.attr("pageAfterColumn", true);
        }
        if (!canBreakOnPaginate) {
            writer.attr("canBreakOnPaginate", false);
        }
        if (repeat) {
            writer.attr("repeat", true);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is a full copy here, since all fields are booleans.
        return super.clone();
    }
}
