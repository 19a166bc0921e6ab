package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;
import com.fr.xml.SynchronizedStyleList;

/**
 * The common part of cells: place, span, value, style and the optional attributes.
 * In XML a cell is a C element: c, r, cs, rs and s (the index of its style in the style list)
 * as attributes, its value in an O child (rich text in a RichText child).
 */
public abstract class AbstractCellElement implements CellElement {

    private int column;
    private int row;
    /**
     * Spans default to 1, the value writeXML leaves out and readXML assumes when cs or rs is
     * absent.
     */
    private int columnSpan = 1;
    private int rowSpan = 1;
    protected Object value;
    private Style style = Style.DEFAULT_STYLE;
    /**
     * EMPTY_ATTR is shared by every cell that has no attributes of its own, so
     * putOptionalAttribute replaces it before the first put.
     */
    private OptionalAttribute optionalAttributes = OptionalAttribute.EMPTY_ATTR;

    protected AbstractCellElement() {
    }

    protected AbstractCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.value = value;
    }

    public int getColumn() {
        return column;
    }

    /**
     * A cell is part of its report unless a subclass says otherwise.
     */
    public boolean isExist() {
        return true;
    }

    /**
     * A cell does not expand unless a subclass says how.
     */
    public CellExpandAttr getCellExpandAttr() {
        return null;
    }

    /**
     * A cell is not paged in its own way unless a subclass says how.
     */
    public CellPageAttr getCellPageAttr() {
        return null;
    }

    /**
     * A cell has no hyperlinks unless a subclass keeps them.
     */
    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return null;
    }

    /**
     * A cell shows its value unless a subclass says otherwise.
     */
    public Object getShowValue() {
        return getValue();
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public OptionalAttribute getOptionalAttributes() {
        return optionalAttributes;
    }

    public void setOptionalAttributes(OptionalAttribute optionalAttributes) {
        this.optionalAttributes = optionalAttributes;
    }

    /**
     * Sets an optional attribute; the shared empty attribute is replaced by an own one first.
     */
    protected void putOptionalAttribute(com.fr.report.cell.cellattr.core.attribute.CellElementAttribute key, Object val) {
        if (optionalAttributes == OptionalAttribute.EMPTY_ATTR) {
            // A null on the shared empty attribute does nothing, so no cell gets its own attribute
            // just to hold nothing.
            if (val == null) {
                return;
            }
            optionalAttributes = new OptionalAttribute();
        }
        optionalAttributes.put(key, val);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("C").attr("c", getColumn()).attr("r", getRow());
        if (getColumnSpan() != 1) {
            writer.attr("cs", getColumnSpan());
        }
        if (getRowSpan() != 1) {
            writer.attr("rs", getRowSpan());
        }
        // A null style leaves s out; readXML then keeps the cell's default style.
        if (style != null) {
            writer.attr("s", SynchronizedStyleList.getSynchronizedStyleList().indexOfStyle(style));
        }
        // The value is written before the attribute children; readXML tells them apart by tag, not
        // by order.
        ReportXMLUtils.writeValue(writer, value);
        writeAttributesXML(writer);
        writer.end();
    }

    /**
     * Writes what a kind of cell carries besides its value, inside the C element.
     */
    protected void writeAttributesXML(XMLPrintWriter writer) {
    }

    public void readXML(XMLableReader reader) {
        // Each call handles either the C element's attributes or one of its children.
        if (reader.isAttr()) {
            setColumn(reader.getAttrAsInt("c", 0));
            setRow(reader.getAttrAsInt("r", 0));
            setColumnSpan(reader.getAttrAsInt("cs", 1));
            setRowSpan(reader.getAttrAsInt("rs", 1));
            // -1 stands for an absent s; an index of 0 or more goes with the cell to the shared
            // style list instead of being resolved here.
            int styleIndex = reader.getAttrAsInt("s", -1);
            if (styleIndex >= 0) {
                SynchronizedStyleList.getSynchronizedStyleList().put(styleIndex, this);
            }
        } else if (reader.isChildNode()) {
            if (ReportXMLUtils.isValueTag(reader.getTagName())) {
                value = ReportXMLUtils.readValue(reader);
            } else {
                readAttributesXML(reader);
            }
        }
    }

    /**
     * Reads a child of the C element other than the value.
     */
    protected void readAttributesXML(XMLableReader reader) {
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractCellElement cloned = (AbstractCellElement) super.clone();
        // The clone gets its own optional attributes; a value that is not FCloneable stays shared
        // between clone and original.
        cloned.optionalAttributes = (OptionalAttribute) optionalAttributes.clone();
        if (value instanceof com.fr.stable.FCloneable) {
            cloned.value = ((com.fr.stable.FCloneable) value).clone();
        }
        return cloned;
    }

    public String toString() {
        // For example, C[2,5]=abc for column 2, row 5.
        return "C[" + getColumn() + "," + getRow() + "]=" + value;
    }
}
