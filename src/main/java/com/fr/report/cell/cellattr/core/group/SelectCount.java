package com.fr.report.cell.cellattr.core.group;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Which groups of a data column are kept: type 1 the first count, 2 the last count, 3 those at
 * odd positions, 4 those at even positions, any other type the positions listed in the serial.
 * The count is a formula; the serial is a comma list of positions from 1, or a formula giving
 * one when it starts with '='.
 */
public class SelectCount implements XMLable {

    public static final String XML_TAG = "SelectCount";

    /**
     * Type 1 by default, keeping the first count.
     */
    private int type = 1;
    /**
     * Starts as "" rather than null, as setSerial keeps it.
     */
    private String formulaCount = "";
    private String serial = "";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFormulaCount() {
        return formulaCount;
    }

    public void setFormulaCount(String formulaCount) {
        this.formulaCount = formulaCount;
    }

    /**
     * The serial; "" rather than null when none is set.
     */
    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        // Maps null to "", so the serial is never null through this setter.
        this.serial = serial == null ? "" : serial;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            type = reader.getAttrAsInt("type", 1);
            formulaCount = reader.getAttrAsString("count", "");
            serial = reader.getAttrAsString("serial", "");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // All three attributes are always written, even when empty.
        writer.startTAG(XML_TAG).attr("type", type).attr("count", formulaCount).attr("serial", serial).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The fields are an int and strings, which cannot change, so the plain copy shares nothing
        // changeable.
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof SelectCount && ((SelectCount) o).type == type
                && ComparatorUtils.equals(formulaCount, ((SelectCount) o).formulaCount)
                && ComparatorUtils.equals(serial, ((SelectCount) o).serial);
    }

    public int hashCode() {
        // Hashes by type alone; equal objects have equal types.
        return type;
    }
}
