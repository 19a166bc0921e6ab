package com.fr.report.cell;

import com.fr.general.ComparatorUtils;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The cell of a template. The expand attribute is kept in a field, the highlights among the
 * optional attributes; both are written inside the cell's C element.
 */
public class DefaultTemplateCellElement extends AbstractCellElement implements TemplateCellElement {

    private CellExpandAttr cellExpandAttr;

    public DefaultTemplateCellElement() {
    }

    public DefaultTemplateCellElement(int column, int row) {
        this(column, row, null);
    }

    public DefaultTemplateCellElement(int column, int row, Object value) {
        this(column, row, 1, 1, value);
    }

    public DefaultTemplateCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }

    public CellExpandAttr getCellExpandAttr() {
        return cellExpandAttr;
    }

    public void setCellExpandAttr(CellExpandAttr cellExpandAttr) {
        this.cellExpandAttr = cellExpandAttr;
    }

    public HighlightGroup getHighlightGroup() {
        return (HighlightGroup) getOptionalAttributes().get(TemplateCellElementAttribute.HIGHLIGHTGROUP);
    }

    public void setHighlightGroup(HighlightGroup highlightGroup) {
        putOptionalAttribute(TemplateCellElementAttribute.HIGHLIGHTGROUP, highlightGroup);
    }

    protected void writeAttributesXML(XMLPrintWriter writer) {
        if (cellExpandAttr != null) {
            cellExpandAttr.writeXML(writer);
        }
        HighlightGroup highlightGroup = getHighlightGroup();
        if (highlightGroup != null) {
            highlightGroup.writeXML(writer);
        }
    }

    protected void readAttributesXML(XMLableReader reader) {
        String tagName = reader.getTagName();
        if ("Expand".equals(tagName)) {
            cellExpandAttr = new CellExpandAttr();
            reader.readXMLObject(cellExpandAttr);
        } else if ("HighlightList".equals(tagName)) {
            HighlightGroup highlightGroup = new HighlightGroup();
            reader.readXMLObject(highlightGroup);
            setHighlightGroup(highlightGroup);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DefaultTemplateCellElement cloned = (DefaultTemplateCellElement) super.clone();
        if (cellExpandAttr != null) {
            cloned.cellExpandAttr = (CellExpandAttr) cellExpandAttr.clone();
        }
        return cloned;
    }

    /**
     * Equal when place, span, value, style, expand attribute and highlights are.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof DefaultTemplateCellElement)) {
            return false;
        }
        DefaultTemplateCellElement ce = (DefaultTemplateCellElement) obj;
        return getColumn() == ce.getColumn() && getRow() == ce.getRow() && getColumnSpan() == ce.getColumnSpan()
                && getRowSpan() == ce.getRowSpan() && ComparatorUtils.equals(getValue(), ce.getValue())
                && ComparatorUtils.equals(getStyle(), ce.getStyle())
                && ComparatorUtils.equals(cellExpandAttr, ce.cellExpandAttr)
                && ComparatorUtils.equals(getHighlightGroup(), ce.getHighlightGroup());
    }

    public int hashCode() {
        return getColumn() * 31 + getRow();
    }
}
