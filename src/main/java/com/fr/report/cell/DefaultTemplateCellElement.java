/*
 * Represents a template cell that carries, besides the base place, value and style, an expand
 * attribute and a privilege control in its own fields, and its page, highlight, present, widget,
 * hyperlink, GUI and insert-policy attributes among the optional attributes. Every setter of an
 * optional attribute goes through putOptionalAttribute, so setting null on a cell that still
 * shares the empty attribute set leaves it shared. writeAttributesXML and readAttributesXML pair
 * each child tag with its attribute, and clone deep-copies the two field attributes after the base
 * copy.
 */
package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * The cell of a template. The expand attribute is kept in a field, the highlights among the
 * optional attributes; both are written inside the cell's C element.
 */
public class DefaultTemplateCellElement extends AbstractCellElement implements TemplateCellElement {

    /**
     * These tag names are used both for writing and for reading; a name changed here changes both
     * sides at once, but cells already written under the old name no longer read back.
     */
    private static final String WIDGET_TAG = "Widget";
    private static final String PRESENT_TAG = "Present";
    private static final String PRIVILEGE_TAG = "CellPrivilegeControl";

    /**
     * Null when the cell does not expand; because it sits outside the optional attributes, this
     * class writes, reads, clones and compares it itself.
     */
    private CellExpandAttr cellExpandAttr;
    /**
     * Set only by reading a privilege tag or by clone; it stays null otherwise, and then no
     * privilege tag is written.
     */
    private CellPrivilegeControl cellPrivilegeControl;

    public DefaultTemplateCellElement() {
    }

    public DefaultTemplateCellElement(int column, int row) {
        this(column, row, null);
    }

    /**
     * The cell spans one column and one row.
     */
    public DefaultTemplateCellElement(int column, int row, Object value) {
        this(column, row, 1, 1, value);
    }

    public DefaultTemplateCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }

    public CellExpandAttr getCellExpandAttr() {
        return cellExpandAttr;
    }

    /**
     * Stored as given; null makes the cell non-expanding and leaves the expand element out of its
     * XML.
     */
    public void setCellExpandAttr(CellExpandAttr cellExpandAttr) {
        this.cellExpandAttr = cellExpandAttr;
    }

    public CellGUIAttr getCellGUIAttr() {
        return (CellGUIAttr) getOptionalAttributes().get(TemplateCellElementAttribute.CELLGUIATTR);
    }

    public CellPageAttr getCellPageAttr() {
        return (CellPageAttr) getOptionalAttributes().get(TemplateCellElementAttribute.PAGE);
    }

    /**
     * A null is dropped while the cell still has the shared empty attribute set, and is otherwise
     * passed on to the put of its own set.
     */
    public void setCellPageAttr(CellPageAttr cellPageAttr) {
        putOptionalAttribute(TemplateCellElementAttribute.PAGE, cellPageAttr);
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return (NameJavaScriptGroup) getOptionalAttributes().get(TemplateCellElementAttribute.NAMEHYPERLINKGROUP);
    }

    public HighlightGroup getHighlightGroup() {
        return (HighlightGroup) getOptionalAttributes().get(TemplateCellElementAttribute.HIGHLIGHTGROUP);
    }

    public void setHighlightGroup(HighlightGroup highlightGroup) {
        putOptionalAttribute(TemplateCellElementAttribute.HIGHLIGHTGROUP, highlightGroup);
    }

    /**
     * Without a read control, each call returns a new default object, so changes made to it are
     * not kept on the cell.
     */
    public CellPrivilegeControl getCellPrivilegeControl() {
        return cellPrivilegeControl == null ? new CellPrivilegeControl() : cellPrivilegeControl;
    }

    public Present getPresent() {
        return (Present) getOptionalAttributes().get(TemplateCellElementAttribute.PRESENT);
    }

    public void setPresent(Present present) {
        putOptionalAttribute(TemplateCellElementAttribute.PRESENT, present);
    }

    public Widget getWidget() {
        return (Widget) getOptionalAttributes().get(TemplateCellElementAttribute.WIDGET);
    }

    public void setWidget(Widget widget) {
        putOptionalAttribute(TemplateCellElementAttribute.WIDGET, widget);
    }

    public CellInsertPolicyAttr getCellInsertPolicyAttr() {
        return (CellInsertPolicyAttr) getOptionalAttributes().get(TemplateCellElementAttribute.CELLINSERTPOLICYATTR);
    }

    public void setCellInsertPolicyAttr(CellInsertPolicyAttr cellInsertPolicyAttr) {
        putOptionalAttribute(TemplateCellElementAttribute.CELLINSERTPOLICYATTR, cellInsertPolicyAttr);
    }

    /**
     * Writes the children in a fixed order: expand, highlights, page, widget, present, insert
     * policy, privilege. Reading matches each child by its tag, so it does not depend on this
     * order. Widget and present are written by GeneralXMLTools.writeXMLable under the Widget and
     * Present tags.
     */
    protected void writeAttributesXML(XMLPrintWriter writer) {
        if (cellExpandAttr != null) {
            cellExpandAttr.writeXML(writer);
        }
        HighlightGroup highlightGroup = getHighlightGroup();
        if (highlightGroup != null) {
            highlightGroup.writeXML(writer);
        }
        if (getCellPageAttr() != null) {
            getCellPageAttr().writeXML(writer);
        }
        GeneralXMLTools.writeXMLable(writer, getWidget(), WIDGET_TAG);
        GeneralXMLTools.writeXMLable(writer, getPresent(), PRESENT_TAG);
        if (getCellInsertPolicyAttr() != null) {
            getCellInsertPolicyAttr().writeXML(writer);
        }
        // The privilege control writes only its content, so this method opens and closes its tag
        // around it.
        if (cellPrivilegeControl != null) {
            writer.startTAG(PRIVILEGE_TAG);
            cellPrivilegeControl.writeXML(writer);
            writer.end();
        }
    }

    /**
     * Called by the base readXML for each child tag other than the value; it dispatches on the tag
     * name and skips any tag it does not know.
     */
    protected void readAttributesXML(XMLableReader reader) {
        String tagName = reader.getTagName();
        if ("Expand".equals(tagName)) {
            cellExpandAttr = new CellExpandAttr();
            reader.readXMLObject(cellExpandAttr);
        } else if ("HighlightList".equals(tagName)) {
            HighlightGroup highlightGroup = new HighlightGroup();
            reader.readXMLObject(highlightGroup);
            setHighlightGroup(highlightGroup);
        } else if (CellPageAttr.XML_TAG.equals(tagName)) {
            CellPageAttr cellPageAttr = new CellPageAttr();
            reader.readXMLObject(cellPageAttr);
            setCellPageAttr(cellPageAttr);
        } else if (WIDGET_TAG.equals(tagName)) {
            // When the object read is not a Widget, it is dropped and the cell keeps the widget it
            // had.
            XMLReadable widget = GeneralXMLTools.readXMLable(reader);
            if (widget instanceof Widget) {
                setWidget((Widget) widget);
            }
        } else if (PRIVILEGE_TAG.equals(tagName)) {
            cellPrivilegeControl = new CellPrivilegeControl();
            reader.readXMLObject(cellPrivilegeControl);
        } else if (CellInsertPolicyAttr.XML_TAG.equals(tagName)) {
            setCellInsertPolicyAttr((CellInsertPolicyAttr) reader.readXMLObject(new CellInsertPolicyAttr()));
        } else if (PRESENT_TAG.equals(tagName)) {
            // When the object read is not a Present, it is dropped and the cell keeps the present
            // it had.
            XMLReadable present = GeneralXMLTools.readXMLable(reader);
            if (present instanceof Present) {
                setPresent((Present) present);
            }
        }
    }

    /**
     * The base clone already copies the optional attributes and a cloneable value; cloning the two
     * field attributes here keeps the copy from sharing its expand and privilege objects with this
     * cell.
     */
    public Object clone() throws CloneNotSupportedException {
        DefaultTemplateCellElement cloned = (DefaultTemplateCellElement) super.clone();
        if (cellExpandAttr != null) {
            cloned.cellExpandAttr = (CellExpandAttr) cellExpandAttr.clone();
        }
        if (cellPrivilegeControl != null) {
            cloned.cellPrivilegeControl = (CellPrivilegeControl) cellPrivilegeControl.clone();
        }
        return cloned;
    }

    /**
     * Equal when place, span, value, style, expand attribute and highlights are.
     */
    public boolean equals(Object obj) {
        // Page, widget, present, GUI, hyperlink, insert-policy and privilege attributes are not
        // compared, so cells that differ only in those are equal.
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

    /**
     * Uses only the column and row, which equals also compares, so equal cells get equal hashes;
     * for example, column 2 and row 3 give 2 * 31 + 3 = 65.
     */
    public int hashCode() {
        return getColumn() * 31 + getRow();
    }
}
