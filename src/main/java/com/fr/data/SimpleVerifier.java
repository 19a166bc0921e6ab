package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;
import java.util.Map;

/**
 * A verifier that is its own result: the message, the type and the cells it is about, and for a
 * failed check the cells of each sheet that made it fail.
 */
public class SimpleVerifier implements Verifier {

    private String message;
    private int type;
    /**
     * Starts empty rather than null, so callers can loop over it without a check.
     */
    private String[] columnRows = new String[0];
    /**
     * Neither written to XML nor copied by clone; a clone shares this map.
     */
    private Map sheetColumnRowMap;

    public SimpleVerifier() {
    }

    public SimpleVerifier(String message, int type) {
        this.message = message;
        this.type = type;
    }

    /**
     * Adds this verifier to the results.
     */
    public void execute(Calculator ca) throws Exception {
        Object results = ca.getAttribute(Verifier.class);
        // When the calculator holds no list under Verifier.class, the result is dropped silently.
        if (results instanceof List) {
            ((List) results).add(this);
        }
    }

    /**
     * 0 when the check passed, 1 when it failed, 2 when it could not be made.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String[] getColumnRows() {
        return columnRows;
    }

    public void setColumnRows(String[] columnRows) {
        this.columnRows = columnRows;
    }

    /**
     * For a failed check: the index of each sheet, to the set of its cells the check read.
     */
    public Map getSheetColumnRowMap() {
        return sheetColumnRowMap;
    }

    public void setSheetColumnRowMap(Map sheetColumnRowMap) {
        this.sheetColumnRowMap = sheetColumnRowMap;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            message = reader.getAttrAsString("message", null);
            // A missing type reads as 0, that is, a passed check.
            type = reader.getAttrAsInt("type", 0);
            String crs = reader.getAttrAsString("columnRows", null);
            // E.g. "A1,B2" gives {"A1", "B2"}; a missing or empty attribute gives an empty array.
            columnRows = StringUtils.isEmpty(crs) ? new String[0] : crs.split(",");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null message is left out, so it reads back as null.
        if (message != null) {
            writer.attr("message", message);
        }
        writer.attr("type", type);
        // Empty cells are left out, which reads back as an empty array.
        if (columnRows != null && columnRows.length > 0) {
            writer.attr("columnRows", StringUtils.join(",", columnRows));
        }
    }

    public Object clone() throws CloneNotSupportedException {
        SimpleVerifier cloned = (SimpleVerifier) super.clone();
        if (columnRows != null) {
            // The cell names are copied so the copy can be edited on its own.
            cloned.columnRows = (String[]) columnRows.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        // The cells and the sheet map are ignored, so results about different cells with the same
        // message and type are equal.
        return obj instanceof SimpleVerifier && ComparatorUtils.equals(message, ((SimpleVerifier) obj).message)
                && type == ((SimpleVerifier) obj).type;
    }

    public int hashCode() {
        // Uses only fields that equals compares, so equal verifiers hash alike.
        return message == null ? type : message.hashCode();
    }
}
