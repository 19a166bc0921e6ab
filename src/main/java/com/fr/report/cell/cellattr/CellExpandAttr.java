/*
 * Holds the expansion settings of one template cell and carries them to and from an Expand XML
 * element. readXML fills each field from an attribute and falls back to the values the fields
 * start with. writeXML writes only the attributes that differ from those values, except dir, which
 * it always writes, so a value left at its default reads back unchanged. The two static helpers
 * decode an extendable code without needing an instance.
 */
package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a template cell expands when calculated: its direction (0 top to bottom, 1 left to right,
 * 2 not at all), in which directions merged results may stretch it, and its left and up parent
 * cells (null: found by default).
 */
public class CellExpandAttr implements XMLable {

    /**
     * Only code 0 counts for both directions in the helpers below; 1 and 2 each count for one
     * direction, and 3 for none.
     */
    public static final byte BOTH_EXTENDABLE = 0;
    public static final byte VERTICAL_EXTENDABLE = 1;
    public static final byte HORIZONTAL_EXTENDABLE = 2;
    public static final byte NONE_EXTENDABLE = 3;

    private byte direction = 0;
    private byte extendable = BOTH_EXTENDABLE;
    private ColumnRow leftParentColumnRow;
    private ColumnRow upParentColumnRow;
    private boolean leftParentDefault = true;
    private boolean upParentDefault = true;
    private int order = 0;
    private String sortFormula;

    public CellExpandAttr() {
    }

    /**
     * True only for codes 0 and 1; for example 2 (HORIZONTAL_EXTENDABLE), 3, or any code outside 0
     * to 3 gives false.
     */
    public static boolean verticalExtendable(byte extendable) {
        return extendable == BOTH_EXTENDABLE || extendable == VERTICAL_EXTENDABLE;
    }

    /**
     * True only for codes 0 and 2; 1, 3 and any other code give false.
     */
    public static boolean horizontalExtendable(byte extendable) {
        return extendable == BOTH_EXTENDABLE || extendable == HORIZONTAL_EXTENDABLE;
    }

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public byte getExtendable() {
        return extendable;
    }

    public void setExtendable(byte extendable) {
        this.extendable = extendable;
    }

    public ColumnRow getLeftParentColumnRow() {
        return leftParentColumnRow;
    }

    public void setLeftParentColumnRow(ColumnRow leftParentColumnRow) {
        this.leftParentColumnRow = leftParentColumnRow;
    }

    public ColumnRow getUpParentColumnRow() {
        return upParentColumnRow;
    }

    public void setUpParentColumnRow(ColumnRow upParentColumnRow) {
        this.upParentColumnRow = upParentColumnRow;
    }

    public boolean isLeftParentDefault() {
        return leftParentDefault;
    }

    public void setLeftParentDefault(boolean leftParentDefault) {
        this.leftParentDefault = leftParentDefault;
    }

    public boolean isUpParentDefault() {
        return upParentDefault;
    }

    public void setUpParentDefault(boolean upParentDefault) {
        this.upParentDefault = upParentDefault;
    }

    /**
     * How the boxes of the cell are sorted after it is calculated: 0 not at all, 1 ascending,
     * any other descending.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * The formula whose value, for each box of the cell, the boxes are sorted by.
     */
    public String getSortFormula() {
        return sortFormula;
    }

    public void setSortFormula(String sortFormula) {
        this.sortFormula = sortFormula;
    }

    /**
     * Reads the attributes of the Expand element; parents are written as cell names like "A1".
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Missing attributes fall back to the fields' initial values, so an Expand element
            // with only dir set gives extendable 0, both parent defaults true, order 0, and no
            // parents or sort formula.
            direction = (byte) reader.getAttrAsInt("dir", 0);
            extendable = (byte) reader.getAttrAsInt("extendable", BOTH_EXTENDABLE);
            leftParentDefault = reader.getAttrAsBoolean("leftParentDefault", true);
            upParentDefault = reader.getAttrAsBoolean("upParentDefault", true);
            // A parent is parsed from its cell name with ColumnRow.valueOf only when the attribute
            // is present; otherwise it is set to null.
            String left = reader.getAttrAsString("leftParent", null);
            leftParentColumnRow = left == null ? null : ColumnRow.valueOf(left);
            String up = reader.getAttrAsString("upParent", null);
            upParentColumnRow = up == null ? null : ColumnRow.valueOf(up);
            order = reader.getAttrAsInt("order", 0);
            sortFormula = reader.getAttrAsString("sortFormula", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // dir is written even when it is 0, while each other attribute is left out when it holds
        // the value readXML assumes for it.
        writer.startTAG("Expand").attr("dir", direction);
        if (extendable != BOTH_EXTENDABLE) {
            writer.attr("extendable", extendable);
        }
        if (!leftParentDefault) {
            writer.attr("leftParentDefault", false);
        }
        if (!upParentDefault) {
            writer.attr("upParentDefault", false);
        }
        if (leftParentColumnRow != null) {
            writer.attr("leftParent", leftParentColumnRow.toString());
        }
        if (upParentColumnRow != null) {
            writer.attr("upParent", upParentColumnRow.toString());
        }
        if (order != 0) {
            writer.attr("order", order);
        }
        if (sortFormula != null) {
            writer.attr("sortFormula", sortFormula);
        }
        writer.end();
    }

    /**
     * Object.clone copies each field as it is, so the clone refers to the same parent ColumnRow
     * objects as this attribute.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Compares all eight fields; the parents and the sort formula are compared through
     * ComparatorUtils.equals.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof CellExpandAttr)) {
            return false;
        }
        CellExpandAttr attr = (CellExpandAttr) obj;
        return direction == attr.direction && extendable == attr.extendable
                && leftParentDefault == attr.leftParentDefault && upParentDefault == attr.upParentDefault
                && ComparatorUtils.equals(leftParentColumnRow, attr.leftParentColumnRow)
                && ComparatorUtils.equals(upParentColumnRow, attr.upParentColumnRow)
                && order == attr.order && ComparatorUtils.equals(sortFormula, attr.sortFormula);
    }

    /**
     * Only direction feeds the hash; equal attributes always share their direction, so equal
     * objects still hash alike.
     */
    public int hashCode() {
        return direction;
    }
}
